// Stand-in for the AppLovin MAX SDK (ad service, not usable here: the served 13.1.0 does not fit the adapter and serves nothing offline):
// a served ad. With no ad networks here, every ad is the SDK's own (network "AppLovin") and pays a 1 USD eCPM.
package com.applovin.mediation;

public class MaxAd {
    /** Revenue in USD of one impression at a 1 USD eCPM. */
    public static final double IMPRESSION_REVENUE = 0.001;

    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public double getRevenue() {
        return IMPRESSION_REVENUE;
    }
}
