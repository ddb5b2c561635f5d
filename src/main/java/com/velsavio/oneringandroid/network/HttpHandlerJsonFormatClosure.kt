package com.velsavio.oneringandroid.network

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule

/**
 * Configures the JSON format used to serialize and deserialize generic objects.
 */
internal object HttpHandlerJsonFormatClosure : (JsonBuilder) -> Unit {

    override fun invoke(json: JsonBuilder) {
        json.apply {
            // The module is empty, so only built-in and @Serializable types can be encoded.
            this.serializersModule = SerializersModule { }
            // Keys a response has beyond the target type are skipped instead of failing decoding.
            ignoreUnknownKeys = true
        }
    }
}
