/*
 * Builds a Robolectric activity and hands it to Velsavio. It then registers one package in the
 * shadow package manager, both as resolving a URL intent and as installed. SystemUtils is checked
 * against that package and an absent one, and its reported architecture is compared with the
 * JVM's.
 */
package com.velsavio.utils

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import com.velsavio.framework.Velsavio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SystemUtilsTest {

    // URL handling, installed apps and the CPU architecture
    @Test
    fun systemUtilsAnswerFromThePackageManager() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        Velsavio.setActivity(activity)
        val packageManager = shadowOf(activity.packageManager)
        // The registered intent carries a package, so a lookup matches it only if it names
        // com.other.app as well.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mygame://open")).setPackage("com.other.app")
        packageManager.addResolveInfoForIntent(intent, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.other.app"; name = "Main" }
        })
        // Being installed is a separate record from the resolve entry above, so isAppInstalled is
        // given its own setup.
        packageManager.installPackage(PackageInfo().apply { packageName = "com.other.app" })

        assertTrue(SystemUtils.canOpenURL(activity, "mygame://open", "com.other.app"))
        assertFalse(SystemUtils.canOpenURL(activity, "mygame://open", "com.missing.app"))
        assertTrue(SystemUtils.isAppInstalled("com.other.app"))
        assertFalse(SystemUtils.isAppInstalled("com.missing.app"))
        // The expected value is read from the JVM running the test, not fixed.
        assertEquals(System.getProperty("os.arch"), SystemUtils.deviceArchitecture())
    }
}
