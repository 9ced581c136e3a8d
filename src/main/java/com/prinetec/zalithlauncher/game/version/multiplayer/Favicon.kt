/*
 * Converts favicon image bytes to and from a PNG base64 data URI string, so the icon is written
 * and read as a single string value by kotlinx.serialization.
 */
package com.prinetec.zalithlauncher.game.version.multiplayer

import java.nio.charset.StandardCharsets
import java.util.Base64

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

@Serializable(with = Favicon.FaviconSerializer::class)
class Favicon(val icon: ByteArray) {
    object FaviconSerializer : KSerializer<Favicon> {
        override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("Favicon", PrimitiveKind.STRING)

        override fun serialize(encoder: Encoder, value: Favicon) {
            val encoded = String(Base64.getEncoder().encode(value.icon), StandardCharsets.UTF_8)
            // The PNG prefix is always written, whatever format the bytes actually hold.
            encoder.encodeString("data:image/png;base64,$encoded")
        }

        override fun deserialize(decoder: Decoder): Favicon {
            val favicon = decoder.decodeString()
            // Any other prefix, including another image type, throws IllegalArgumentException
            // before decoding.
            require(favicon.startsWith("data:image/png;base64,"))
            // Skip the 22-character data URI prefix
            val bytes = favicon.substring(22).replace("\n", "").toByteArray()
            // The basic Base64 decoder rejects non-alphabet characters, so line breaks must
            // already be stripped; other stray characters still throw.
            return Favicon(Base64.getDecoder().decode(bytes))
        }
    }
}
