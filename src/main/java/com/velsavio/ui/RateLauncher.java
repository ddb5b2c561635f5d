/*
 * Shows an app-rating prompt on the main thread. openInAppRateDialog posts the app id to a
 * main-looper handler. The handler runs the Play in-app review flow when canOpenInAppReviewDialog
 * allows it, and otherwise opens the store page in a store app or a browser. Native callbacks are
 * fired in a fixed order around each path: will appear, did appear, will disappear, did disappear.
 * All state is static and is set by the constructor, so an instance must be created before
 * openInAppRateDialog runs, or mHandler is still null.
 */
package com.velsavio.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.velsavio.framework.Velsavio;

import java.lang.ref.WeakReference;
import java.util.List;

public class RateLauncher {

    /**
     * Shared by every instance and replaced on each construction; used to create the review
     * manager, query the package manager and start activities.
     */
    private static Activity mActivity;

    /**
     * Static, so overlapping requests share it; it is cleared at the end of every request-flow
     * completion.
     */
    private static ReviewManager mReviewManager;

    private static ReviewInfo mReviewInfo;

    /**
     * Bound to the main looper, so every rating attempt runs on the UI thread whichever thread
     * posted it.
     */
    private static Handler mHandler;

    /**
     * Each construction overwrites the static activity and handler, and the previous handler's
     * message queue is no longer reachable through mHandler.
     */
    RateLauncher() {
        mActivity = Velsavio.getActivity();
        mHandler = new MyHandler(this);
    }

    private class MyHandler extends Handler {

        private final WeakReference<RateLauncher> _rateLauncher;

        public MyHandler(RateLauncher rateLauncher) {
            super(Looper.getMainLooper());
            _rateLauncher = new WeakReference<>(rateLauncher);
        }

        @Override
        public void handleMessage(Message msg) {
            // When the referenced launcher is gone, the message is dropped after logging, with no
            // dialog, no store page and no callbacks.
            if (_rateLauncher.get() == null) {
                Log.d("RateLauncher", "RateLauncher: weakReference object is null!");
            } else {
                String appId = (String) msg.obj;

                if (!canOpenInAppReviewDialog(appId)) {
                    Log.d("RateLauncher", "Device not suitable for in-app review");
                    openAppMarketPageOnPlayStoreOrBrowser(appId);
                } else {
                    mReviewManager = ReviewManagerFactory.create(mActivity);
                    mReviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                        @Override
                        public void onComplete(Task<ReviewInfo> task) {
                            // Because the manager is static and nulled by whichever completion
                            // finishes first, an overlapping request can find it null here and
                            // take the store fallback.
                            if (mReviewManager == null || !task.isSuccessful()) {
                                // Something went wrong, fall back to the store page
                                Log.e("RateLauncher", "Can't rate in-app");
                                openAppMarketPageOnPlayStoreOrBrowser(appId);
                            } else {
                                // "Did appear" fires right after launchReviewFlow returns, not
                                // when the dialog is actually drawn; the two disappear callbacks
                                // wait for the flow task.
                                ratePopupWillAppear();

                                mReviewInfo = task.getResult();
                                Task<Void> flow = mReviewManager.launchReviewFlow(mActivity, mReviewInfo);

                                ratePopupDidAppear();

                                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        Log.d("RateLauncher", "Attempt to open the in-app rate dialog");
                                        ratePopupWillDisappear();
                                        ratePopupDidDisappear();
                                    }
                                });
                            }

                            // Safe to clear before the flow finishes, because the flow task and
                            // its listener are held locally and do not read these fields.
                            mReviewManager = null;
                            mReviewInfo = null;
                        }
                    });
                }
            }
        }
    }

    /**
     * Callable from any thread; the app id travels as the message object and is read back in
     * handleMessage.
     */
    public void openInAppRateDialog(String appId) {
        Message msg = new Message();
        msg.obj = appId;
        mHandler.sendMessage(msg);
    }

    /**
     * On Amazon devices with any resolver for the amzn URI, the store is started directly and no
     * callbacks fire. Otherwise the first Play Store resolver is used. If none launched, it falls
     * back to a web store URL.
     */
    private void openAppMarketPageOnPlayStoreOrBrowser(String appId) {
        Intent rateIntent;
        if ("Amazon".equals(android.os.Build.MANUFACTURER))
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("amzn://apps/android?p=" + appId));
        else
            rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + "&hl=en"));

        PackageManager packManager = mActivity.getPackageManager();
        List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(rateIntent, 0);
        boolean launchedIntent = false;

        // An Amazon device with no resolver lands in the else branch, finds nothing in the empty
        // loop, and ends up opening the amazon.com web URL.
        if ("Amazon".equals(android.os.Build.MANUFACTURER) && !resolvedInfoList.isEmpty()) {
            mActivity.startActivity(rateIntent);
        } else {
            for (ResolveInfo resolveInfo : resolvedInfoList) {
                // Only the Play Store package is accepted; the break below means the first match
                // wins.
                if (!resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                    continue;
                }
                ActivityInfo activity = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(
                        activity.applicationInfo.packageName, activity.name);
                // Pinning the component with these flags opens the Play Store activity directly
                // instead of showing a chooser.
                rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.setComponent(componentName);

                ratePopupWillAppear();

                mActivity.startActivity(rateIntent);
                launchedIntent = true;
                redirectToStoreCallbacks();
                break;
            }

            // Not able to launch the google play store intent, so open it on the browser
            if (!launchedIntent) {
                if ("Amazon".equals(android.os.Build.MANUFACTURER))
                    rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + appId));
                else
                    rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId));

                // "Will appear" is fired before the attempt, and redirectToStoreCallbacks below
                // runs even if startActivity threw, so the callback sequence always completes.
                ratePopupWillAppear();

                try {
                    mActivity.startActivity(rateIntent);
                } catch (ActivityNotFoundException exception) {
                    // Neither a store nor a browser on the device
                    Log.e("RateLauncher", "Can't open the store page");
                }

                redirectToStoreCallbacks();
            }
        }
    }

    /**
     * Used after a store or browser redirect, where the remaining callbacks fire right after
     * startActivity rather than when that screen closes.
     */
    private void redirectToStoreCallbacks() {
        ratePopupDidAppear();
        ratePopupWillDisappear();
        ratePopupDidDisappear();
    }

    /**
     * Returns true only when the API level is at least 21, the manufacturer is not "Amazon", and
     * the Play Store package resolves the market URI. It reads Velsavio.getActivity() so it works
     * without an instance.
     */
    public static boolean canOpenInAppReviewDialog(String appId) {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            if ("Amazon".equals(android.os.Build.MANUFACTURER)) {
                // No in-app rate on amazon
                return false;
            } else {
                // Check whether the Google play store can handle the intent
                Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId + "&hl=en"));

                PackageManager packManager = Velsavio.getActivity().getPackageManager();
                List<ResolveInfo> resolvedInfoList = packManager.queryIntentActivities(rateIntent, 0);

                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    if (!resolveInfo.activityInfo.applicationInfo.packageName.equals("com.android.vending")) {
                        continue;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    /**
     * These native methods need their implementation loaded at run time, or each call throws
     * UnsatisfiedLinkError.
     */
    private native void ratePopupWillAppear();

    private native void ratePopupDidAppear();

    private native void ratePopupWillDisappear();

    private native void ratePopupDidDisappear();
}
