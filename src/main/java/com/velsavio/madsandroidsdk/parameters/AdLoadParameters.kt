/*
 * Carries the Context used to load an ad. Because the constructor is private, the nested Builder
 * is the only way to create one.
 */
package com.velsavio.madsandroidsdk.parameters

import android.content.Context

class AdLoadParameters private constructor(
    val context: Context?
) {
    class Builder {
        private var context: Context? = null

        fun setContext(context: Context): Builder {
            this.context = context

            return this
        }

        fun build(): AdLoadParameters {
            // context stays null if setContext was never called, and the rewarded loader then
            // reports a failure.
            return AdLoadParameters(context = context)
        }
    }
}
