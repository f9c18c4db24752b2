// Stand-in for the Facebook Audience Network AdError: a failed load (the stand-in's ads never fail).
package com.facebook.ads;

public class AdError {
}
