/*
 * Wraps a KSerializer<String>. When decoding JSON it reads the element tree; for any other format
 * it falls back to the wrapped serializer. Encoding passes through unchanged.
 */
package com.cyvinia.scan.manager.utils

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a value that the server sends either as a string or as another JSON value (number, object,
 * array) into a string: a primitive gives its content, anything else its JSON text.
 */
internal class FlexibleValueSerializer(
    private val serializer: KSerializer<String>,
    private val json: Json,
) : KSerializer<String> {
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun deserialize(decoder: Decoder): String {
        val element = (decoder as? JsonDecoder)?.decodeJsonElement() ?: return serializer.deserialize(decoder)
        // Examples: the number 12 gives "12" and true gives "true". The object {"a":1} is
        // re-encoded through json as the text {"a":1}. A JSON null gives the text "null".
        return if (element is JsonPrimitive) element.content else json.encodeToString(JsonElement.serializer(), element)
    }

    override fun serialize(encoder: Encoder, value: String) = serializer.serialize(encoder, value)
}
