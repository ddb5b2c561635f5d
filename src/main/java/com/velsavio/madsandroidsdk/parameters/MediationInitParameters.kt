/*
 * Bundles the inputs for initializing mediation: a Context, an app key and a named segment map.
 * They are collected through a Builder because the constructor is private.
 */
package com.velsavio.madsandroidsdk.parameters

import android.content.Context

class MediationInitParameters private constructor(
    val context: Context?,
    val appKey: String?,
    val segmentName: String?,
    val segments: Map<String, String>?
) {
    class Builder {
        private var context: Context? = null
        private var appKey: String? = null
        private var segmentName: String? = null
        private var segments: Map<String, String>? = null

        /**
         * Null is accepted, so an unset key and a cleared key both build as null.
         */
        fun setAppKey(appKey: String?): Builder {
            this.appKey = appKey

            return this
        }

        fun setContext(context: Context): Builder {
            this.context = context

            return this
        }

        /**
         * The name and the map are always set together. Passing null for either clears it, and a
         * repeat call replaces both.
         */
        fun setSegment(segmentName: String?, segments: Map<String, String>?): Builder {
            this.segmentName = segmentName
            this.segments = segments

            return this
        }

        /**
         * Any field whose setter was not called stays null. build does no validation, so checks
         * are left to whoever reads these values.
         */
        fun build(): MediationInitParameters {
            return MediationInitParameters(
                context = context,
                appKey = appKey,
                segmentName = segmentName,
                segments = segments
            )
        }
    }
}
