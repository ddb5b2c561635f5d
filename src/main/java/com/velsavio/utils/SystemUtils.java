/*
 * Static device helpers: checking that a URL intent resolves to an activity in a given package,
 * checking that a package is installed, and reading the JVM architecture property.
 */
package com.velsavio.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.velsavio.framework.Velsavio;

public class SystemUtils {

    private static boolean initialized = false;

    /**
     * Repeated calls return at once; the only effect is setting the flag.
     */
    public static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

    }

    public static boolean canOpenURL(Context context, String urlString, String bundleId){
         Intent browserIntent = new Intent(Intent.ACTION_VIEW);
         browserIntent.setData(Uri.parse(urlString));
        // Restricting the intent to bundleId means true is returned only if that package can
        // handle the URL. With MATCH_DEFAULT_ONLY, the match must be an activity that accepts the
        // default category.
        browserIntent.setPackage(bundleId);

        return context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY) != null;
    }

    public static boolean isAppInstalled(String packageName) {
        Context activity = Velsavio.getActivity();

        try {
            // A missing package throws NameNotFoundException, which is mapped to false.
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String deviceArchitecture() {
        // Returns null if the property is not set.
        return System.getProperty("os.arch");
    }
}
