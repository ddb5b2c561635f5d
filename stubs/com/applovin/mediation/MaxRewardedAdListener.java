// Stand-in for the AppLovin MAX SDK (ad service, not usable here: the served 13.1.0 does not fit the adapter and serves nothing offline):
// the events of a rewarded ad.
package com.applovin.mediation;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(MaxAd ad, MaxReward reward);

    @Deprecated
    void onRewardedVideoStarted(MaxAd ad);

    @Deprecated
    void onRewardedVideoCompleted(MaxAd ad);
}
