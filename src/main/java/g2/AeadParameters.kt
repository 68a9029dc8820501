/*
 * Defines the AEAD key types' parameters and the output-prefix variants they share, so
 * KeyHandle.create can check any of them through KeyParameters. Each parameters class only stores
 * sizes and a variant and checks none of its values. The two hash and ChaCha20 helpers turn a
 * proto hash type or a secret into these types, throwing GeneralSecurityException on what they
 * cannot map or accept.
 */
package g2

import T3.SecretBytesWrapper
import com.google.crypto.tink.proto.HashType as HashTypeProto
import f2.KeyHandle
import f2.KeyParameters
import f2.KeyVariant
import n2.HashType
import n2.HmacParametersFactory
import java.security.GeneralSecurityException

/** The output prefix of each AEAD key type: TINK and CRUNCHY keys carry an id, NO_PREFIX keys don't. */
enum class OutputPrefix : KeyVariant {
    AES_GCM_TINK, AES_GCM_CRUNCHY, AES_GCM_NO_PREFIX,
    AES_GCM_SIV_TINK, AES_GCM_SIV_CRUNCHY, AES_GCM_SIV_NO_PREFIX,
    AES_EAX_TINK, AES_EAX_CRUNCHY, AES_EAX_NO_PREFIX,
    AES_CTR_HMAC_TINK, AES_CTR_HMAC_CRUNCHY, AES_CTR_HMAC_NO_PREFIX,
    CHACHA20_POLY1305_TINK, CHACHA20_POLY1305_CRUNCHY, CHACHA20_POLY1305_NO_PREFIX,
    XCHACHA20_POLY1305_TINK, XCHACHA20_POLY1305_CRUNCHY, XCHACHA20_POLY1305_NO_PREFIX;

    /**
     * The rule rests on names: every constant not ending in NO_PREFIX needs an id, so new
     * constants must keep that suffix scheme; AES_EAX_CRUNCHY, for example, gives true.
     */
    override val hasIdRequirement: Boolean get() = !name.endsWith("NO_PREFIX")
}

/**
 * Only keySizeBytes and variant are checked by KeyHandle.create; ivSizeBytes and tagSizeBytes are
 * carried along unchecked.
 */
data class AesGcmParametersHolder(
    override val keySizeBytes: Int,
    val ivSizeBytes: Int,
    val tagSizeBytes: Int,
    override val variant: OutputPrefix
) : KeyParameters

data class AesEaxParameters(
    override val keySizeBytes: Int,
    val ivSizeBytes: Int,
    val tagSizeBytes: Int,
    override val variant: OutputPrefix
) : KeyParameters

data class AesGcmSivParameters(override val keySizeBytes: Int, override val variant: OutputPrefix) : KeyParameters

/** AES-CTR-HMAC-AEAD: [keySizeBytes] is the AES key's size. */
data class AesCtrHmacParameters(
    override val keySizeBytes: Int,
    val hmacKeySizeBytes: Int,
    val tagSizeBytes: Int,
    val hashType: HashType,
    override val variant: OutputPrefix
) : KeyParameters

/** ChaCha20-Poly1305 and XChaCha20-Poly1305 (told apart by [variant]) take 32-byte keys. */
data class ChaCha20Poly1305Parameters(override val variant: OutputPrefix) : KeyParameters {
    override val keySizeBytes: Int get() = 32
}

object AesCtrHmacParametersFactory {
    /**
     * Delegates to the HMAC mapping, so both key types accept the same five hashes and reject any
     * other the same way.
     */
    @Throws(GeneralSecurityException::class)
    fun toHashType(hash: HashTypeProto): HashType = HmacParametersFactory.toHashType(hash)
}

/** Builds ChaCha20-Poly1305 keys. */
object ChaCha20Poly1305KeyFactory {
    @Throws(GeneralSecurityException::class)
    fun create(variant: OutputPrefix, keyBytes: SecretBytesWrapper, idRequirement: Int?): KeyHandle =
        KeyHandle.create(ChaCha20Poly1305Parameters(variant), keyBytes, idRequirement)
}

/**
 * Builds the same ChaCha20Poly1305Parameters as ChaCha20Poly1305KeyFactory, so only the 32-byte
 * size and the variant's id rule are checked; the variant passed in is all that records the key
 * type.
 */
object XChaCha20Poly1305KeyFactory {
    @Throws(GeneralSecurityException::class)
    fun create(variant: OutputPrefix, keyBytes: SecretBytesWrapper, idRequirement: Int?): KeyHandle =
        KeyHandle.create(ChaCha20Poly1305Parameters(variant), keyBytes, idRequirement)
}
