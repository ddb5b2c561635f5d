// Stand-in for the AppLovin MAX SDK (ad service, not usable here: the served 13.1.0 does not fit the adapter and serves nothing offline):
// the events of a banner view.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
