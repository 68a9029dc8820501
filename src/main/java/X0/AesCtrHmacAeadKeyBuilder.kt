/*
 * Checks the HMAC secret's size, then leaves the AES secret and the id rule to KeyHandle.create.
 */
package X0

import T3.SecretBytesWrapper
import f2.KeyHandle
import g2.AesCtrHmacParameters
import java.security.GeneralSecurityException

/** Builds an AES-CTR-HMAC-AEAD key from its parameters and its two secrets. */
class AesCtrHmacAeadKeyBuilder {
    var parameters: AesCtrHmacParameters? = null
    var aesKeyBytes: SecretBytesWrapper? = null
    var hmacKeyBytes: SecretBytesWrapper? = null
    var idRequirement: Int? = null

    @Throws(GeneralSecurityException::class)
    fun build(): KeyHandle {
        val params = parameters!!
        val hmac = hmacKeyBytes!!
        // Checked here because create only checks the AES key, so a wrong HMAC size is reported
        // before a wrong AES size.
        KeyHandle.checkSize(hmac, params.hmacKeySizeBytes)
        return KeyHandle.create(params, aesKeyBytes!!, idRequirement, hmac)
    }
}
