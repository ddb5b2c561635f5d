package com.velsavio.framework;

import android.app.Activity;

/**
 * Holds the game's current Activity for the plug-ins that need one.
 */
public class Velsavio {

    private static Activity mActivity;

    // Called by the game's Activity to hand itself in
    public static void setActivity(Activity activity) {
        mActivity = activity;
    }

    public static Activity getActivity() {
        return mActivity;
    }
}
