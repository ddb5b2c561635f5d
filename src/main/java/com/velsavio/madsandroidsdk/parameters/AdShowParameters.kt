/*
 * Holds the Context and an optional string map used when showing an ad, built only through the
 * Builder.
 */
package com.velsavio.madsandroidsdk.parameters

import android.content.Context

class AdShowParameters private constructor(
    val context: Context?,
    val customParameters: Map<String, String>?
) {
    class Builder {
        private var context: Context? = null
        private var customParameters: Map<String, String>? = null

        fun setContext(context: Context): Builder {
            this.context = context

            return this
        }

        /**
         * Accepts null, and a later call replaces the earlier map rather than merging with it.
         */
        fun setCustomParameters(customParameters: Map<String, String>?): Builder {
            this.customParameters = customParameters

            return this
        }

        fun build(): AdShowParameters {
            // Any field whose setter was not called stays null.
            return AdShowParameters(context = context, customParameters = customParameters)
        }
    }
}
