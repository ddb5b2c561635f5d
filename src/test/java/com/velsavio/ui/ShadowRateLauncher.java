/*
 * Replaces RateLauncher's four popup callbacks in Robolectric tests. Each callback appends one
 * fixed name to a single static list, which tests clear and then compare with the order they
 * expect.
 */
package com.velsavio.ui;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Stands in for the game's C++ side, which implements RateLauncher's native callbacks: records each call.
@Implements(RateLauncher.class)
public class ShadowRateLauncher {

    /**
     * Nothing in this class clears the list; the tests must do that themselves.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected void ratePopupWillAppear() {
        calls.add("willAppear");
    }

    @Implementation
    protected void ratePopupDidAppear() {
        calls.add("didAppear");
    }

    @Implementation
    protected void ratePopupWillDisappear() {
        calls.add("willDisappear");
    }

    @Implementation
    protected void ratePopupDidDisappear() {
        calls.add("didDisappear");
    }
}
