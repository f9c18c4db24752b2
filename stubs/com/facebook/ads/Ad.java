// Stand-in for the Facebook Audience Network Ad: what the ad listeners are handed.
package com.facebook.ads;

public interface Ad {
}
