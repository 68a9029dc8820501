/*
 * Collects HMAC settings in nullable fields and checks key and tag sizes before building
 * HmacParameters.
 */
package X0

import n2.HashType
import n2.HmacParameters
import n2.MacVariants
import java.security.GeneralSecurityException

/** Builds HMAC parameters. */
class HmacKeyBuilder {
    var keySizeBytes: Int? = null
    var tagSizeBytes: Int? = null
    var hashType: HashType? = null
    var variant: MacVariants? = null

    /** The key needs at least 16 bytes; the tag 10 bytes up to the hash's output size. */
    @Throws(GeneralSecurityException::class)
    fun build(): HmacParameters {
        val key = keySizeBytes!!
        val tag = tagSizeBytes!!
        val hash = hashType!!
        // A 15-byte key fails and 16 passes; the key size is checked before the tag, and variant
        // is only read after both checks.
        if (key < 16) {
            throw GeneralSecurityException("Invalid key size $key; HMAC key must be at least 16 bytes")
        }
        // SHA1 accepts 10 to 20, so tag 21 fails; SHA512 accepts up to 64.
        if (tag < 10 || tag > hash.outputSizeBytes) {
            throw GeneralSecurityException("Invalid tag size $tag; $hash takes 10 to ${hash.outputSizeBytes} bytes")
        }
        return HmacParameters(key, tag, hash, variant!!)
    }
}
