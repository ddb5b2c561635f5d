package com.velsavio.oneringandroid.network

import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.modules.SerializersModule

/**
 * Configures the JSON format used to serialize and deserialize generic objects.
 */
internal object HttpHandlerCompanionJsonFormatClosure : (JsonBuilder) -> Unit {

    override fun invoke(json: JsonBuilder) {
        val module = SerializersModule { }
        json.apply {
            this.serializersModule = module
            ignoreUnknownKeys = true
        }
    }
}
