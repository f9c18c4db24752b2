// Stand-in for the AdColony 2 AdColonyV4VCReward: the reward of a zone's video watched to the end.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
}
