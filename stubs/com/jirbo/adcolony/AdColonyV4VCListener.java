// Stand-in for the AdColony 2 AdColonyV4VCListener (video-for-virtual-currency reward).
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {
    void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
