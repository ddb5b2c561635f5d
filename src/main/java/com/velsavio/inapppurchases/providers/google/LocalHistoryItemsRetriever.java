/*
 * Keeps purchased product ids as boolean keys in a private SharedPreferences file, so they persist
 * between app sessions.
 */
package com.velsavio.inapppurchases.providers.google;

import android.content.Context;
import android.content.SharedPreferences;

// The ids of the products purchased so far, kept on disk across app sessions
public class LocalHistoryItemsRetriever {
    private static final String PREFERENCES_NAME = "com.velsavio.inapppurchases.history";

    private SharedPreferences _preferences;

    public LocalHistoryItemsRetriever(Context context) {
        _preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public boolean isItemInHistory(String productId) {
        // An id that was never stored reads as false.
        return _preferences.getBoolean(productId, false);
    }

    public void setItemInHistory(String productId, boolean inHistory) {
        // apply() writes to disk in the background, but reads through the same preferences see the
        // new value at once.
        _preferences.edit().putBoolean(productId, inHistory).apply();
    }

    public boolean isHistoryEmpty() {
        // Empty means no key holds true. For example, with {"vip": false} stored, this returns
        // true.
        return !_preferences.getAll().containsValue(true);
    }
}
