/*
 * Calls g.b.a with a recording implementation of g and checks which region reaches a.
 */
package com.moloco.sdk.internal.services.init

import com.moloco.sdk.Init.SDKInitResponse.Region
import com.moloco.sdk.internal.w
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GTest {

    // The omitted region defaults to US; a given one is kept; super calls are refused
    @Test
    fun defaultRegionFillsTheOmittedArgument() {
        val calls = mutableListOf<Pair<w<Unit, Int>, Region?>>()
        val instance = object : g {
            override fun a(result: w<Unit, Int>, region: Region?) {
                calls += result to region
            }
        }
        val result = w<Unit, Int>()
        // With 2, the null region arrives as Region.US; with 0, the null is passed on unchanged.
        g.b.a(instance, result, null, 2, null)
        g.b.a(instance, result, null, 0, null)
        assertEquals(listOf(result to Region.US, result to null), calls)
        try {
            // A non-null last argument must throw UnsupportedOperationException; reaching the next
            // line fails the test.
            g.b.a(instance, result, null, 2, Any())
            throw AssertionError("no exception")
        } catch (_: UnsupportedOperationException) {
        }
    }
}
