/*
 * Tests TinkKeyParser.parseKey, which turns a KeyProtoWrapper (type URL, serialized key proto,
 * output prefix type, optional id) into a KeyHandle. The variant passed to TinkKeyParser selects
 * the key family: 16 AES-CTR-HMAC, 17 EAX, 18 GCM, 19 GCM-SIV, 20 ChaCha20-Poly1305, 21
 * XChaCha20-Poly1305, 22 AES-SIV, 24 AES-CMAC, 0 HMAC. Helpers build keys whose bytes count up
 * from 0, so parsed key material can be checked against bytes(size). Each rejection test matches
 * the exact GeneralSecurityException message.
 */
package app.braratro.serialization

import com.google.crypto.tink.proto.*
import com.google.crypto.tink.proto.OutputPrefixType.CRUNCHY
import com.google.crypto.tink.proto.OutputPrefixType.LEGACY
import com.google.crypto.tink.proto.OutputPrefixType.RAW
import com.google.crypto.tink.proto.OutputPrefixType.TINK
import com.google.crypto.tink.shaded.protobuf.ByteString
import com.google.crypto.tink.shaded.protobuf.MessageLite
import f2.KeyHandle
import g2.*
import k2.*
import m2.KeyProtoWrapper
import n2.AesCmacParameters
import n2.HmacParameters
import n2.MacVariants
import org.junit.Assert.*
import org.junit.Test
import java.security.GeneralSecurityException
import n2.HashType as Hash

class TinkKeyParserTest {
    /**
     * bytes(4) is 00 01 02 03. Every size used here stays below 128, so no byte wraps.
     */
    private fun bytes(n: Int) = ByteString.copyFrom(ByteArray(n) { it.toByte() })
    /**
     * This returns an unbuilt builder, so hmac(params = …) and the CTR-HMAC helper can each attach
     * it.
     */
    private fun hmacParams(tag: Int, hash: HashType = HashType.SHA256) =
        HmacParams.newBuilder().setHash(hash).setTagSize(tag)

    /**
     * Defaults are a 16-byte AES key, a 32-byte HMAC key and a 16-byte SHA256 tag; each can be
     * bent to test one size check.
     */
    private fun ctrHmac(aes: Int = 16, hmac: Int = 32, tag: Int = 16) = AesCtrHmacAeadKey.newBuilder()
        .setAesCtrKey(AesCtrKey.newBuilder().setKeyValue(bytes(aes)))
        .setHmacKey(HmacKey.newBuilder().setKeyValue(bytes(hmac)).setParams(hmacParams(tag))).build()
    private fun eax(key: Int = 16, iv: Int = 12) = AesEaxKey.newBuilder().setKeyValue(bytes(key))
        .setParams(AesEaxParams.newBuilder().setIvSize(iv)).build()
    private fun gcm(key: Int = 32) = AesGcmKey.newBuilder().setKeyValue(bytes(key)).build()
    private fun gcmSiv(key: Int = 16) = AesGcmSivKey.newBuilder().setKeyValue(bytes(key)).build()
    private fun chaCha(key: Int = 32) = ChaCha20Poly1305Key.newBuilder().setKeyValue(bytes(key)).build()
    private fun xChaCha(key: Int = 32) = XChaCha20Poly1305Key.newBuilder().setKeyValue(bytes(key)).build()
    private fun siv(key: Int = 64) = AesSivKey.newBuilder().setKeyValue(bytes(key)).build()
    private fun cmac(key: Int = 32, tag: Int = 16) = AesCmacKey.newBuilder().setKeyValue(bytes(key))
        .setParams(AesCmacParams.newBuilder().setTagSize(tag)).build()
    private fun hmac(key: Int = 32, params: HmacParams.Builder = hmacParams(32)) =
        HmacKey.newBuilder().setKeyValue(bytes(key)).setParams(params).build()

    /** A valid key of each variant; the type URL names the proto's class. */
    private val valid = mapOf(
        16 to ctrHmac(), 17 to eax(), 18 to gcm(), 19 to gcmSiv(), 20 to chaCha(),
        21 to xChaCha(), 22 to siv(), 24 to cmac(), 23 to hmac()
    )

    /**
     * The default URL is built from the proto's class name, e.g.
     * type.googleapis.com/google.crypto.tink.AesGcmKey. Overriding type or value lets one field go
     * wrong while the rest stay valid.
     */
    private fun parse(
        variant: Int, proto: MessageLite, prefix: OutputPrefixType = RAW, id: Int? = null,
        value: ByteString = proto.toByteString(), type: String = proto.javaClass.simpleName
    ) = TinkKeyParser(variant).parseKey(KeyProtoWrapper("type.googleapis.com/google.crypto.tink.$type", value, prefix, id))

    /**
     * assertThrows also accepts subclasses, so the exact message is what tells the failures apart.
     */
    private fun rejects(message: String, block: () -> Unit) =
        assertEquals(message, assertThrows(GeneralSecurityException::class.java) { block() }.message)

    /**
     * Key bytes must equal bytes(size), which checks both their length and their content.
     */
    private fun assertKey(key: KeyHandle, parameters: Any, size: Int, id: Int?) {
        assertEquals(parameters, key.parameters)
        assertArrayEquals(bytes(size).toByteArray(), key.keyBytes.toByteArray())
        assertEquals(id, key.idRequirement)
    }

    @Test
    fun parsesAesCtrHmacAead() {
        // A TINK prefix with id 42 gives the TINK output prefix and id 42. The HMAC key is kept
        // apart from the AES key and compared on its own.
        val key = parse(16, ctrHmac(), TINK, 42)
        assertKey(key, AesCtrHmacParameters(16, 32, 16, Hash.SHA256, OutputPrefix.AES_CTR_HMAC_TINK), 16, 42)
        assertArrayEquals(bytes(32).toByteArray(), key.hmacKeyBytes!!.toByteArray())
    }

    @Test
    fun parsesAesEax() = assertKey(parse(17, eax()), AesEaxParameters(16, 12, 16, OutputPrefix.AES_EAX_NO_PREFIX), 16, null)

    @Test
    fun parsesAesGcmWithLegacyAsCrunchy() =
        assertKey(parse(18, gcm(), LEGACY, 7), AesGcmParametersHolder(32, 12, 16, OutputPrefix.AES_GCM_CRUNCHY), 32, 7)

    @Test
    fun parsesAesGcmSiv() =
        assertKey(parse(19, gcmSiv(), CRUNCHY, 3), AesGcmSivParameters(16, OutputPrefix.AES_GCM_SIV_CRUNCHY), 16, 3)

    @Test
    fun parsesChaCha20Poly1305() =
        assertKey(parse(20, chaCha(), TINK, 5), ChaCha20Poly1305Parameters(OutputPrefix.CHACHA20_POLY1305_TINK), 32, 5)

    @Test
    fun parsesXChaCha20Poly1305() =
        assertKey(parse(21, xChaCha()), ChaCha20Poly1305Parameters(OutputPrefix.XCHACHA20_POLY1305_NO_PREFIX), 32, null)

    @Test
    fun parsesAesSivWithLegacyAsCrunchy() =
        assertKey(parse(22, siv(), LEGACY, 9), AesSivParameters(64, AesSivVariant.CRUNCHY), 64, 9)

    @Test
    fun parsesAesCmac() = assertKey(parse(24, cmac(), TINK, 1), AesCmacParameters(32, 16, MacVariants.TINK), 32, 1)

    @Test
    fun parsesHmacForAnyOtherVariant() =
        assertKey(parse(0, hmac()), HmacParameters(32, 32, Hash.SHA256, MacVariants.NO_PREFIX), 32, null)

    @Test
    fun wrongTypeUrlThrowsIllegalArgument() = valid.forEach { (variant, proto) ->
        assertThrows(IllegalArgumentException::class.java) { parse(variant, proto, type = "OtherKey") }
    }

    @Test
    fun versionOtherThanZeroIsRejected() = valid.forEach { (variant, proto) ->
        // Field 1 (version) set again to 1; the last value wins.
        val value = proto.toByteString().concat(ByteString.copyFrom(byteArrayOf(8, 1)))
        rejects("Only version 0 keys are accepted") { parse(variant, proto, value = value) }
    }

    @Test
    fun unparsableBytesAreRejected() = valid.forEach { (variant, proto) ->
        val name = proto.javaClass.simpleName.replace("AesEaxKey", "AesEaxcKey")
        // 0x1a is (3 << 3) | 2, field 3 length-delimited, and it claims 5 bytes when none follow,
        // so parsing runs out of input.
        val truncated = ByteString.copyFrom(byteArrayOf(0x1a, 5))
        rejects("Parsing $name failed") { parse(variant, proto, value = truncated) }
    }

    @Test
    fun unknownPrefixIsRejected() = valid.forEach { (variant, proto) ->
        rejects("Unable to parse OutputPrefixType: 5") { parse(variant, proto, OutputPrefixType.WITH_ID_REQUIREMENT, 1) }
    }

    @Test
    fun aeadSizesAreChecked() {
        // The %d is filled per case, e.g. 20 for a 20-byte GCM key.
        val aes = "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported"
        rejects(aes.format(20)) { parse(18, gcm(20)) }
        rejects(aes.format(15)) { parse(17, eax(key = 15)) }
        rejects(aes.format(20)) { parse(16, ctrHmac(aes = 20)) }
        // GCM-SIV takes only 16 or 32 bytes, so 24 fails here although it passes for GCM.
        rejects("Invalid key size 24; only 16-byte and 32-byte AES keys are supported") { parse(19, gcmSiv(24)) }
        rejects("Invalid key size 16; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported") { parse(22, siv(16)) }
        rejects("Invalid IV size in bytes 8; acceptable values have 12 or 16 bytes") { parse(17, eax(iv = 8)) }
        // In CTR-HMAC the HMAC key needs at least 16 bytes, and the SHA256 tag must be 10 to 32
        // bytes.
        rejects("Invalid key size in bytes 15; HMAC key must be at least 16 bytes") { parse(16, ctrHmac(hmac = 15)) }
        rejects("Invalid tag size in bytes 9; must be at least 10 bytes") { parse(16, ctrHmac(tag = 9)) }
        rejects("Invalid tag size 33; SHA256 allows at most 32 bytes") { parse(16, ctrHmac(tag = 33)) }
        rejects("Invalid key size 16; the parameters take 32-byte keys") { parse(20, chaCha(16)) }
        rejects("Invalid key size 31; the parameters take 32-byte keys") { parse(21, xChaCha(31)) }
    }

    @Test
    fun macSizesAndHashAreChecked() {
        rejects("Invalid tag size for AesCmacParameters: 17") { parse(24, cmac(tag = 17)) }
        // A 24-byte CMAC key gives the generic parse failure rather than a size message.
        rejects("Parsing AesCmacKey failed") { parse(24, cmac(key = 24)) }
        rejects("Invalid key size 15; HMAC key must be at least 16 bytes") { parse(0, hmac(key = 15)) }
        // 9 and 33 fall just outside SHA256's 10 to 32 byte tag range.
        rejects("Invalid tag size 9; SHA256 takes 10 to 32 bytes") { parse(0, hmac(params = hmacParams(9))) }
        rejects("Invalid tag size 33; SHA256 takes 10 to 32 bytes") { parse(0, hmac(params = hmacParams(33))) }
        rejects("Unable to parse HashType: UNKNOWN_HASH") { parse(0, hmac(params = hmacParams(16, HashType.UNKNOWN_HASH))) }
    }

    @Test
    fun idRequirementMatchesPrefix() {
        // An id requirement must be present exactly when the prefix carries one: TINK without an
        // id fails, and RAW with one fails.
        rejects("A key whose variant has an id prefix needs an id requirement") { parse(18, gcm(), TINK) }
        rejects("A key whose variant has no id prefix takes no id requirement") { parse(0, hmac(), RAW, 4) }
    }
}
