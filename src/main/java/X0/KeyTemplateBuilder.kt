/*
 * Lets one mutable object build AES-CMAC parameters or any of six key types from three untyped
 * slots. Callers fill first, second and third, then call the build method for the type they
 * expect; each casts the slots and, for keys, hands them to KeyHandle.create. The meaning of first
 * therefore changes with the build method used: an Int for buildAesCmacParameters, a parameters
 * object for the key builds.
 */
package X0

import T3.SecretBytesWrapper
import android.content.Context
import f2.KeyHandle
import f2.KeyParameters
import g2.AesEaxParameters
import g2.AesGcmParametersHolder
import g2.AesGcmSivParameters
import k2.AesSivParameters
import n2.AesCmacParameters
import n2.HmacParameters
import n2.MacVariants
import java.security.GeneralSecurityException

/**
 * A builder with three untyped slots. For a key, [first] is the parameters, [second] the secret
 * bytes and [third] the id requirement; for AES-CMAC parameters, they are the key size, the tag
 * size and the variant.
 */
open class KeyTemplateBuilder(val kind: Int, val flag: Boolean) {
    var first: Any? = null
    var second: Any? = null
    var third: Any? = null
    var context: Context? = null
    var loaderFactory: LoaderFactory? = null

    /** Only keeps the context and the loader factory. */
    constructor(context: Context, loaderFactory: LoaderFactory) : this(0, false) {
        this.context = context
        this.loaderFactory = loaderFactory
    }

    /** AES-CMAC takes 16- or 32-byte keys only. */
    fun setKeySizeBytes(keySizeBytes: Int) {
        // Only this setter checks the size; assigning first directly skips it. A bad size such as
        // 24 throws IllegalArgumentException, not GeneralSecurityException.
        if (keySizeBytes != 16 && keySizeBytes != 32) {
            throw IllegalArgumentException("Invalid key size $keySizeBytes; AES-CMAC takes 16-byte or 32-byte keys")
        }
        first = keySizeBytes
    }

    /**
     * An unset slot or one of another type makes a cast throw, so key size, tag size and variant
     * must all be set first.
     */
    fun buildAesCmacParameters(): AesCmacParameters =
        AesCmacParameters(first as Int, second as Int, third as MacVariants)

    @Throws(GeneralSecurityException::class)
    fun buildAesCmacKey(): KeyHandle = buildKey(first as AesCmacParameters)

    @Throws(GeneralSecurityException::class)
    fun buildAesGcmKey(): KeyHandle = buildKey(first as AesGcmParametersHolder)

    @Throws(GeneralSecurityException::class)
    fun buildAesSivKey(): KeyHandle = buildKey(first as AesSivParameters)

    @Throws(GeneralSecurityException::class)
    fun buildAesGcmSivKey(): KeyHandle = buildKey(first as AesGcmSivParameters)

    @Throws(GeneralSecurityException::class)
    fun buildAesEaxKey(): KeyHandle = buildKey(first as AesEaxParameters)

    @Throws(GeneralSecurityException::class)
    fun buildHmacKey(): KeyHandle = buildKey(first as HmacParameters)

    /**
     * An unset third passes as null, which KeyHandle.create accepts only for variants without an
     * id prefix; a wrong type in first or second throws ClassCastException before any size check.
     */
    private fun buildKey(parameters: KeyParameters): KeyHandle =
        KeyHandle.create(parameters, second as SecretBytesWrapper, third as Int?)
}
