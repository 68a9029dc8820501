/*
 * Defines the MAC key types' parameters, variants and hash types, and the factories that turn
 * proto enums into them. HmacKeyBuilder and the AES-CTR-HMAC builder use HashType.outputSizeBytes
 * as the upper bound for tags, and both MAC types share one prefix mapping through
 * AesCmacParametersFactory.
 */
package n2

import com.google.crypto.tink.proto.HashType as HashTypeProto
import f2.KeyParameters
import f2.KeyVariant
import r2.OutputPrefixTypeEnum
import java.security.GeneralSecurityException

/** Variants of the MAC keys (AES-CMAC and HMAC). */
enum class MacVariants : KeyVariant {
    TINK, LEGACY, CRUNCHY, NO_PREFIX;

    override val hasIdRequirement: Boolean get() = this != NO_PREFIX

    companion object {
        /**
         * Both defaults are NO_PREFIX, so keys built with them take no id requirement.
         */
        val AES_CMAC_DEFAULT = NO_PREFIX
        val HMAC_DEFAULT = NO_PREFIX
    }
}

/**
 * outputSizeBytes is the digest length, e.g. 32 for SHA256, which is also the largest tag the
 * builders allow.
 */
enum class HashType(val outputSizeBytes: Int) {
    SHA1(20), SHA224(28), SHA256(32), SHA384(48), SHA512(64)
}

data class AesCmacParameters(
    override val keySizeBytes: Int,
    val tagSizeBytes: Int,
    override val variant: MacVariants
) : KeyParameters

data class HmacParameters(
    override val keySizeBytes: Int,
    val tagSizeBytes: Int,
    val hashType: HashType,
    override val variant: MacVariants
) : KeyParameters

object AesCmacParametersFactory {
    @Throws(GeneralSecurityException::class)
    fun toVariant(type: OutputPrefixTypeEnum): MacVariants = when (type) {
        OutputPrefixTypeEnum.TINK -> MacVariants.TINK
        // Unlike AesSivVariantMap, LEGACY stays LEGACY here instead of becoming CRUNCHY.
        OutputPrefixTypeEnum.LEGACY -> MacVariants.LEGACY
        OutputPrefixTypeEnum.CRUNCHY -> MacVariants.CRUNCHY
        OutputPrefixTypeEnum.RAW -> MacVariants.NO_PREFIX
        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + type.getNumber())
    }
}

object HmacParametersFactory {
    @Throws(GeneralSecurityException::class)
    fun toVariant(type: OutputPrefixTypeEnum): MacVariants = AesCmacParametersFactory.toVariant(type)

    @Throws(GeneralSecurityException::class)
    fun toHashType(hash: HashTypeProto): HashType = when (hash) {
        HashTypeProto.SHA1 -> HashType.SHA1
        HashTypeProto.SHA224 -> HashType.SHA224
        HashTypeProto.SHA256 -> HashType.SHA256
        HashTypeProto.SHA384 -> HashType.SHA384
        HashTypeProto.SHA512 -> HashType.SHA512
        else -> throw GeneralSecurityException("Unable to parse HashType: $hash")
    }
}
