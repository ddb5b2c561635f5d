/*
 * Finds raw resources by file name and returns them either as an android.resource Uri or as parsed
 * JSON. Both paths share one id lookup, and an id of 0 means the resource is absent.
 */
package com.velsavio.mu_notifications;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

public final class RawResourceUtil {

    // The android.resource Uri of a raw resource (a file name's extension is left out), null when there is none
    public static Uri getUri(String name, Context context) {
        int resourceId = GetResourceId(name, context);
        if (resourceId == 0) {
            return null;
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resourceId);
    }

    // The JSON content of a raw resource, empty when there is none
    public static JSONObject getJson(String name, Context context) {
        int resourceId = GetResourceId(name, context);
        if (resourceId == 0) {
            return new JSONObject();
        }
        try (InputStream stream = context.getResources().openRawResource(resourceId);
             Scanner scanner = new Scanner(stream, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private static int GetResourceId(String name, Context context) {
        if (name == null || name.isEmpty() || context == null) {
            return 0;
        }
        int extensionIndex = name.lastIndexOf('.');
        // A dot at index 0 is not taken as an extension, so ".json" stays whole, while "defs.json"
        // becomes "defs".
        if (extensionIndex > 0) {
            name = name.substring(0, extensionIndex);
        }
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
