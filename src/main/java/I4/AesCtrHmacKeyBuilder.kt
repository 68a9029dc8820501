/*
 * Collects AES-CTR-HMAC-AEAD settings in nullable fields and turns them into AesCtrHmacParameters
 * once every field is set.
 */
package I4

import g2.AesCtrHmacParameters
import g2.OutputPrefix
import n2.HashType
import java.security.GeneralSecurityException

/** Builds AES-CTR-HMAC-AEAD parameters; [kind] is what the parser passes (0). */
class AesCtrHmacKeyBuilder(val kind: Int) {
    var aesKeySizeBytes: Int? = null
    var hmacKeySizeBytes: Int? = null
    var tagSizeBytes: Int? = null
    var hashType: HashType? = null
    var variant: OutputPrefix? = null

    /** The tag may be at most the hash's output size. */
    @Throws(GeneralSecurityException::class)
    fun build(): AesCtrHmacParameters {
        // Each !! throws a NullPointerException if its field was never set; hash and tag are read
        // first, so they fail before the other fields.
        val hash = hashType!!
        val tag = tagSizeBytes!!
        // SHA256 outputs 32 bytes, so tag 32 passes and tag 33 fails; no lower bound and no key
        // size is checked here.
        if (tag > hash.outputSizeBytes) {
            throw GeneralSecurityException("Invalid tag size $tag; $hash allows at most ${hash.outputSizeBytes} bytes")
        }
        return AesCtrHmacParameters(aesKeySizeBytes!!, hmacKeySizeBytes!!, tag, hash, variant!!)
    }
}
