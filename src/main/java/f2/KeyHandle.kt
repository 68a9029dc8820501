/*
 * Gives every key type one place where a parsed key is checked and built. The builders and
 * factories hand their parameters, secret and id requirement to create, which checks the secret's
 * length against parameters.keySizeBytes and the id requirement against variant.hasIdRequirement
 * before making the KeyHandle. checkSize is also used on its own for a second secret, such as the
 * HMAC key of AES-CTR-HMAC-AEAD.
 */
package f2

import T3.SecretBytesWrapper
import java.security.GeneralSecurityException

/** A key's variant: whether its output carries the key id (TINK, LEGACY, CRUNCHY) or not (NO_PREFIX). */
interface KeyVariant {
    val hasIdRequirement: Boolean
}

/** Parameters of a key type: the size its (first) secret must have, and its variant. */
interface KeyParameters {
    val keySizeBytes: Int
    val variant: KeyVariant
}

/**
 * A parsed key: its parameters, its secret bytes and its id requirement. Only AES-CTR-HMAC-AEAD
 * keys have [hmacKeyBytes]; their [keyBytes] is the AES key.
 */
class KeyHandle(
    val parameters: KeyParameters,
    val keyBytes: SecretBytesWrapper,
    val idRequirement: Int?,
    val hmacKeyBytes: SecretBytesWrapper? = null
) {
    companion object {
        /**
         * Builds the key after the rules every key shares: [keyBytes] has the parameters' size, and
         * a variant with an id prefix needs an id requirement while one without takes none.
         */
        @Throws(GeneralSecurityException::class)
        fun create(
            parameters: KeyParameters,
            keyBytes: SecretBytesWrapper,
            idRequirement: Int?,
            hmacKeyBytes: SecretBytesWrapper? = null
        ): KeyHandle {
            // Size is checked first, so a key with both a wrong size and a wrong id requirement
            // reports the size.
            checkSize(keyBytes, parameters.keySizeBytes)
            // An AES_GCM_TINK key with idRequirement null fails here; with idRequirement 7 it
            // passes.
            if (parameters.variant.hasIdRequirement && idRequirement == null) {
                throw GeneralSecurityException("A key whose variant has an id prefix needs an id requirement")
            }
            // The reverse case: a NO_PREFIX key given 7 fails, so a key without a prefix never
            // carries an id requirement.
            if (!parameters.variant.hasIdRequirement && idRequirement != null) {
                throw GeneralSecurityException("A key whose variant has no id prefix takes no id requirement")
            }
            // hmacKeyBytes is stored unchecked; AesCtrHmacAeadKeyBuilder checks its size with
            // checkSize before calling create.
            return KeyHandle(parameters, keyBytes, idRequirement, hmacKeyBytes)
        }

        @Throws(GeneralSecurityException::class)
        fun checkSize(keyBytes: SecretBytesWrapper, sizeBytes: Int) {
            // Sizes must match exactly: a 16-byte secret for 32-byte parameters fails with
            // "Invalid key size 16".
            if (keyBytes.size() != sizeBytes) {
                throw GeneralSecurityException(
                    "Invalid key size ${keyBytes.size()}; the parameters take $sizeBytes-byte keys"
                )
            }
        }
    }
}
