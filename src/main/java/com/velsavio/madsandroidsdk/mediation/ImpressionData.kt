package com.velsavio.madsandroidsdk.mediation

/**
 * This class holds the impression data of an event: its currency and revenue.
 */
public class ImpressionData(
    public val currency: String,
    public val revenue: Double
)
