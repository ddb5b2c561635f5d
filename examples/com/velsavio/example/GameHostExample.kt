package com.velsavio.example

import android.app.Activity
import android.os.Looper
import com.velsavio.framework.Velsavio
import com.velsavio.ui.RateLauncher
import com.velsavio.ui.ShadowRateLauncher
import com.velsavio.utils.SystemUtils
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Plays the game's part (Unity/C++ is not rebuilt): creates the Activity, hands it to Velsavio,
 * implements the interfaces the game hands in, calls each plug-in once and prints what comes back.
 * Robolectric is the Android host; ShadowRateLauncher stands in for the game's C++ rate callbacks.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.velsavio.ui"], shadows = [ShadowRateLauncher::class])
class GameHostExample {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun runEveryPlugin() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Velsavio.setActivity(activity)

        // The game's C++ creates RateLauncher through JNI, which ignores its package-private constructor
        val rateLauncher = RateLauncher::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        rateLauncher.openInAppRateDialog(activity.packageName)
        idle()
        println("Rate: opened ${shadowOf(activity).nextStartedActivity?.dataString}, callbacks ${ShadowRateLauncher.calls}")

        println("System: architecture ${SystemUtils.deviceArchitecture()}, " +
            "isAppInstalled(${activity.packageName}) ${SystemUtils.isAppInstalled(activity.packageName)}")
    }
}
