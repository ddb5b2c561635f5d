// Stand-in for the AppLovin MAX SDK (ad service, not usable here: the served 13.1.0 does not fit the adapter and serves nothing offline):
// a banner view; loadAd answers on the main thread with a loaded ad and its revenue paid, or a failure while the SDK is not
// initialized. Extra parameters and auto refresh calls are written to android.util.Log (tag AppLovinSdk).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private static final String TAG = "AppLovinSdk";

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void setPlacement(String placement) {
        Log.i(TAG, "MaxAdView " + adUnitId + " setPlacement: " + placement);
    }

    public void setExtraParameter(String key, String value) {
        Log.i(TAG, "MaxAdView " + adUnitId + " setExtraParameter: " + key + "=" + value);
    }

    public void loadAd() {
        handler.post(() -> {
            if (!AppLovinSdk.getInstance(getContext()).isInitialized()) {
                listener.onAdLoadFailed(adUnitId, new MaxError("The SDK is not initialized"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        });
    }

    public void startAutoRefresh() {
        Log.i(TAG, "MaxAdView " + adUnitId + " startAutoRefresh");
    }

    public void stopAutoRefresh() {
        Log.i(TAG, "MaxAdView " + adUnitId + " stopAutoRefresh");
    }

    public void destroy() {
        listener = null;
        revenueListener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
