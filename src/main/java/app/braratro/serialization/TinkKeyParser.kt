/*
 * Turns serialized Tink key protos into KeyHandle objects, and also implements several unrelated
 * callback interfaces; the constructor's variant chooses which behavior a given instance provides.
 * For key parsing, parseKey sends the proto to one parser per algorithm. Each parser checks the
 * type URL, parses the bytes with an empty extension registry, requires version 0 and checks the
 * sizes it knows. It then maps the output prefix type and fills a builder with parameters, the key
 * bytes wrapped in SecretBytesWrapper, and the id requirement before building. A wrong type URL
 * raises IllegalArgumentException, while malformed bytes and bad sizes raise
 * GeneralSecurityException or its subclass InvalidAlgorithmParameterException. The remaining
 * methods forward callbacks or create collections, loaders and providers, again branching on
 * variant where there is more than one outcome.
 */
package app.braratro.serialization

import I4.AesCtrHmacKeyBuilder
import O.OnApplyWindowInsetsListener
import O.WindowInsetsCompat
import X0.AesCtrHmacAeadKeyBuilder
import X0.HmacKeyBuilder
import X0.ItemProvider
import X0.KeyTemplateBuilder
import X0.LoaderFactory
import Z2.DefaultLoaderFactory
import Z2.DefaultProviderFactory
import b2.WorkerInfoProvider
import c4.NativeTokenListener
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException
import com.unity3d.ads.adplayer.FullScreenWebViewDisplay
import com.unity3d.services.ads.token.INativeTokenGeneratorListener
import com.unity3d.services.ads.token.InMemoryTokenStorage
import com.unity3d.services.core.webview.bridge.IInvocationCallbackInvoker
import com.unity3d.services.core.webview.bridge.Invocation
import com.unity3d.services.core.webview.bridge.SharedInstances
import f.AdPlayerState
import f.WorkerCallbackInvoker
import f2.KeyHandle
import g2.AesCtrHmacParametersFactory
import g2.AesEaxParameters
import g2.AesGcmParametersHolder
import g2.AesGcmSivParameters
import g2.ChaCha20Poly1305KeyFactory
import g2.OutputPrefix
import g2.XChaCha20Poly1305KeyFactory
import k2.AesSivParameters
import k2.AesSivVariantMap
import m2.KeyProtoWrapper
import n2.AesCmacParametersFactory
import n2.HmacParametersFactory
import n2.MacVariants
import r2.AesCmacKeyProto
import r2.AesCtrHmacAeadKeyProto
import r2.AesEaxKeyProto
import r2.AesGcmKeyProto
import r2.AesGcmSivKeyProto
import r2.AesSivKeyProto
import r2.ChaCha20Poly1305KeyProto
import r2.HmacKeyProto
import r2.XChaCha20Poly1305KeyProto
import t2.BytesUtil
import T3.SecretBytesWrapper
import u.WorkerCompleter
import u.WorkerResultProvider
import w2.CallbackBridge
import w2.OrderedContainer
import java.security.GeneralSecurityException
import java.security.InvalidAlgorithmParameterException
import java.util.ArrayList
import java.util.LinkedHashSet
import java.util.TreeSet
import android.content.Context
import android.view.View

class TinkKeyParser(val variant: Int) :
    NativeTokenListener,
    INativeTokenGeneratorListener,
    WorkerInfoProvider,
    IInvocationCallbackInvoker,
    OnApplyWindowInsetsListener,
    CallbackBridge,
    WorkerResultProvider,
    WorkerCallbackInvoker {

    // The variant selects the key type; any variant not listed parses an HMAC key
    @Throws(GeneralSecurityException::class)
    fun parseKey(keyProto: KeyProtoWrapper): KeyHandle {
        // Variant 23 is also unlisted, so it reaches parseHmacKey. That parser rejects any proto
        // whose type URL is not the HMAC one by throwing IllegalArgumentException.
        return when (variant) {
            16 -> parseAesCtrHmacAeadKey(keyProto)
            17 -> parseAesEaxKey(keyProto)
            18 -> {
                // The type URL check sits outside the try block, so a mismatch escapes as
                // IllegalArgumentException and is not turned into a GeneralSecurityException.
                if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesGcmKey") {
                    throw IllegalArgumentException("Wrong type URL in call to AesGcmParameters.parseParameters")
                } else {
                    try {
                        val aesGcmKey: AesGcmKeyProto =
                            AesGcmKeyProto.parseFrom(
                                keyProto.value, ExtensionRegistryLite.getEmptyRegistry()
                            )
                        // Only version 0 is accepted; a proto with version 1 fails before any size
                        // is read.
                        if (aesGcmKey.getVersion() != 0) {
                            throw GeneralSecurityException("Only version 0 keys are accepted")
                        } else {
                            val keySizeBytes: Int = aesGcmKey.getKeyValue().size()
                            // The key length is taken from the stored key bytes, not from a params
                            // field. For example, a 20-byte key falls to the else branch and
                            // raises InvalidAlgorithmParameterException.
                            when (keySizeBytes) {
                                16, 24, 32 -> {
                                    val outputPrefixType: OutputPrefix
                                    // The prefix type is chosen by enum ordinal. Ordinal 1 gives
                                    // the TINK variant, 2 and 4 both give CRUNCHY, and 3 gives
                                    // NO_PREFIX; ordinal 0 or anything above 4 throws.
                                    when (keyProto.outputPrefixType.ordinal) {
                                        1 -> outputPrefixType = OutputPrefix.AES_GCM_TINK
                                        2, 4 -> outputPrefixType = OutputPrefix.AES_GCM_CRUNCHY
                                        3 -> outputPrefixType = OutputPrefix.AES_GCM_NO_PREFIX
                                        else -> throw GeneralSecurityException(
                                            "Unable to parse OutputPrefixType: " + keyProto.outputPrefixType.getNumber()
                                        )
                                    }

                                    // The constants 12 and 16 are the same for every AES-GCM key,
                                    // so only the key size and the prefix variant come from the
                                    // proto.
                                    val aesGcmParameters = AesGcmParametersHolder(
                                        keySizeBytes, 12, 16, outputPrefixType
                                    )
                                    // The builder's three slots are cleared and then filled in
                                    // order: parameters, the wrapped key bytes, and the id
                                    // requirement. All three are set before buildAesGcmKey is
                                    // called.
                                    val keyBuilder = KeyTemplateBuilder(21, false)
                                    keyBuilder.second = null
                                    keyBuilder.third = null
                                    keyBuilder.first = aesGcmParameters
                                    keyBuilder.second = SecretBytesWrapper(
                                        BytesUtil.copyOf(
                                            aesGcmKey.getKeyValue().toByteArray()
                                        ), 24
                                    )
                                    // The id requirement is copied from the wrapper, not from the
                                    // inner key proto.
                                    keyBuilder.third = keyProto.idRequirement
                                    return keyBuilder.buildAesGcmKey()
                                }

                                else -> throw InvalidAlgorithmParameterException(
                                    String.format(
                                        "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                        keySizeBytes
                                    )
                                )
                            }
                        }
                    } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                        // Only protobuf decoding errors are caught here. The version and size
                        // exceptions thrown inside the try pass through unchanged, because they
                        // are not InvalidProtocolBufferException.
                        throw GeneralSecurityException("Parsing AesGcmKey failed")
                    }
                }
            }
            19 -> parseAesGcmSivKey(keyProto)
            20 -> parseChaCha20Poly1305Key(keyProto)
            21 -> parseXChaCha20Poly1305Key(keyProto)
            22 -> parseAesSivKey(keyProto)
            24 -> parseAesCmacKey(keyProto)
            else -> parseHmacKey(keyProto)
        }
    }

    /**
     * Unlike the AEAD parsers, this parser also catches any IllegalArgumentException raised after
     * the type URL check and rethrows it as GeneralSecurityException. The type URL mismatch itself
     * still escapes as IllegalArgumentException.
     */
    private fun parseAesCmacKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesCmacKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesCmacParameters.parseParameters")
        } else {
            try {
                val aesCmacKey: AesCmacKeyProto = AesCmacKeyProto.parseFrom(
                    keyProto.value
                    , ExtensionRegistryLite.getEmptyRegistry()
                )
                if (aesCmacKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                }

                // The parameters are built with their own KeyTemplateBuilder. The third slot
                // starts at the default MAC variant and is later replaced by the variant derived
                // from the prefix type.
                val parametersBuilder = KeyTemplateBuilder(26, false)
                parametersBuilder.first = null
                parametersBuilder.second = null
                parametersBuilder.third = MacVariants.AES_CMAC_DEFAULT
                // This method does not range-check the key size before passing it to
                // setKeySizeBytes.
                parametersBuilder.setKeySizeBytes(aesCmacKey.getKeyValue().size())
                val tagSizeBytes = aesCmacKey.getParams().getTagSize()
                // Tag sizes from 10 to 16 inclusive are accepted: 10 and 16 pass, while 9 and 17
                // throw.
                if (tagSizeBytes < 10 || 16 < tagSizeBytes) {
                    throw GeneralSecurityException("Invalid tag size for AesCmacParameters: " + tagSizeBytes)
                }
                parametersBuilder.second = tagSizeBytes
                parametersBuilder.third = AesCmacParametersFactory.toVariant(keyProto.outputPrefixType)
                val aesCmacParameters = parametersBuilder.buildAesCmacParameters()

                // A second builder puts the key together from the finished parameters, the wrapped
                // key bytes and the id requirement.
                val keyBuilder = KeyTemplateBuilder(25, false)
                keyBuilder.second = null
                keyBuilder.third = null
                keyBuilder.first = aesCmacParameters
                keyBuilder.second = SecretBytesWrapper(
                    BytesUtil.copyOf(aesCmacKey.getKeyValue().toByteArray()),
                    24
                )
                keyBuilder.third = keyProto.idRequirement
                return keyBuilder.buildAesCmacKey()

            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing AesCmacKey failed")
            } catch (illegalArgumentException: IllegalArgumentException) {
                throw GeneralSecurityException("Parsing AesCmacKey failed")
            }
        }
    }


    private fun parseAesSivKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesSivKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesSivParameters.parseParameters")
        } else {
            try {
                val aesSivKey =
                    AesSivKeyProto.parseFrom(keyProto.value, ExtensionRegistryLite.getEmptyRegistry())
                if (aesSivKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                } else {
                    val keySizeBytes = aesSivKey.getKeyValue().size()
                    when (keySizeBytes) {
                        // AES-SIV accepts 32, 48 or 64 key bytes. A 16-byte key that the AES-GCM
                        // parser accepts is therefore rejected here with
                        // InvalidAlgorithmParameterException.
                        32, 48, 64 -> {
                            val outputPrefixType = keyProto.outputPrefixType
                            // The variant comes from a map lookup instead of a switch on the
                            // ordinal. containsKey rejects prefix types that have no entry, and
                            // the null check after get rejects an entry whose value is null.
                            val variants = AesSivVariantMap.byOutputPrefix
                            if (!variants.containsKey(outputPrefixType)) {
                                throw GeneralSecurityException("Unable to parse OutputPrefixType: " + outputPrefixType.getNumber())
                            }
                            val aesSivVariant = variants.get(outputPrefixType)
                                ?: throw GeneralSecurityException("Variant is not set")
                            val aesSivParameters = AesSivParameters(keySizeBytes, aesSivVariant)
                            // Same three-slot builder pattern as the AES-GCM branch: parameters,
                            // wrapped key bytes, then the id requirement.
                            val keyBuilder = KeyTemplateBuilder(24, false)
                            keyBuilder.second = null
                            keyBuilder.third = null
                            keyBuilder.first = aesSivParameters
                            keyBuilder.second = SecretBytesWrapper(
                                BytesUtil.copyOf(aesSivKey.getKeyValue().toByteArray()),
                                24
                            )
                            keyBuilder.third = keyProto.idRequirement
                            return keyBuilder.buildAesSivKey()
                        }

                        else -> throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 32-byte, 48-byte and 64-byte AES-SIV keys are supported",
                                keySizeBytes
                            )
                        )
                    }
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing AesSivKey failed")
            }
        }
    }

    private fun parseChaCha20Poly1305Key(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.ChaCha20Poly1305Key") {
            throw IllegalArgumentException("Wrong type URL in call to ChaCha20Poly1305Parameters.parseParameters")
        } else {
            try {
                val chaCha20Poly1305Key =
                    ChaCha20Poly1305KeyProto.parseFrom(
                        keyProto.value,
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                // The version is matched in the when expression, so any version other than 0
                // reaches the else branch and throws.
                when (chaCha20Poly1305Key.getVersion()) {
                    0 -> {
                        // Ordinals 2 and 4 both map to CRUNCHY, as in the AES parsers. Ordinal 0
                        // or anything above 4 throws.
                        val outputPrefixType: OutputPrefix = when (keyProto.outputPrefixType.ordinal) {
                            1 -> OutputPrefix.CHACHA20_POLY1305_TINK
                            2 -> OutputPrefix.CHACHA20_POLY1305_CRUNCHY
                            3 -> OutputPrefix.CHACHA20_POLY1305_NO_PREFIX
                            4 -> OutputPrefix.CHACHA20_POLY1305_CRUNCHY
                            else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + keyProto.outputPrefixType.getNumber())
                        }

                        // No key-length check happens in this method. The prefix variant, the
                        // wrapped key bytes and the id requirement go straight to
                        // ChaCha20Poly1305KeyFactory.create.
                        return ChaCha20Poly1305KeyFactory.create(
                            outputPrefixType,
                            SecretBytesWrapper(
                                BytesUtil.copyOf(chaCha20Poly1305Key.getKeyValue().toByteArray()),
                                24
                            ), keyProto.idRequirement
                        )
                    }

                    else -> throw GeneralSecurityException("Only version 0 keys are accepted")
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing ChaCha20Poly1305Key failed")
            }
        }
    }

    /**
     * Follows the same steps as parseChaCha20Poly1305Key, with the XChaCha type URL, prefix
     * constants and factory. Only protobuf decoding errors are rewrapped.
     */
    private fun parseXChaCha20Poly1305Key(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.XChaCha20Poly1305Key") {
            throw IllegalArgumentException("Wrong type URL in call to XChaCha20Poly1305Parameters.parseParameters")
        } else {
            try {
                val xChaCha20Poly1305Key =
                    XChaCha20Poly1305KeyProto.parseFrom(
                        keyProto.value,
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                when (xChaCha20Poly1305Key.getVersion()) {
                    0 -> {
                        // Prefix mapping by ordinal: 1 gives TINK, 2 and 4 give CRUNCHY, 3 gives
                        // NO_PREFIX, and any other ordinal throws.
                        val outputPrefixType: OutputPrefix = when (keyProto.outputPrefixType.ordinal) {
                            1 -> OutputPrefix.XCHACHA20_POLY1305_TINK
                            2 -> OutputPrefix.XCHACHA20_POLY1305_CRUNCHY
                            3 -> OutputPrefix.XCHACHA20_POLY1305_NO_PREFIX
                            4 -> OutputPrefix.XCHACHA20_POLY1305_CRUNCHY
                            else -> throw GeneralSecurityException(
                                "Unable to parse OutputPrefixType: "
                                        + keyProto.outputPrefixType.getNumber()
                            )
                        }

                        // As in the ChaCha parser, the key length is not checked in this method
                        // before create is called.
                        return XChaCha20Poly1305KeyFactory.create(
                            outputPrefixType,
                            SecretBytesWrapper(
                                BytesUtil.copyOf(xChaCha20Poly1305Key.getKeyValue().toByteArray()),
                                24
                            ), keyProto.idRequirement
                        )

                    }

                    else -> throw GeneralSecurityException("Only version 0 keys are accepted")
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing XChaCha20Poly1305Key failed")
            }
        }
    }

    /**
     * Returns a new ArrayList holding the value of provide() for each item, in input order; an
     * empty input gives an empty list.
     */
    fun copyWithItems(items: ArrayList<ItemProvider>): ArrayList<Any> {
        return items.map { it.provide() }.toCollection(arrayListOf())
    }

    private fun parseAesEaxKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesEaxKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesEaxParameters.parseParameters")
        } else {
            try {
                val aesEaxKey =
                    AesEaxKeyProto.parseFrom(keyProto.value, ExtensionRegistryLite.getEmptyRegistry())
                if (aesEaxKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                } else {
                    val keySizeBytes = aesEaxKey.getKeyValue().size()
                    when (keySizeBytes) {
                        16, 24, 32 -> {
                            // The IV size comes from the proto's params and must be 12 or 16. A
                            // valid 16-byte key with an 8-byte IV still fails, and it fails with a
                            // plain GeneralSecurityException, not
                            // InvalidAlgorithmParameterException.
                            val ivSizeBytes = aesEaxKey.getParams().getIvSize()
                            when (ivSizeBytes) {
                                12, 16 -> {
                                    val outputPrefixType: OutputPrefix
                                    when (keyProto.outputPrefixType.ordinal) {
                                        1 -> outputPrefixType = OutputPrefix.AES_EAX_TINK
                                        2, 4 -> outputPrefixType = OutputPrefix.AES_EAX_CRUNCHY
                                        3 -> outputPrefixType = OutputPrefix.AES_EAX_NO_PREFIX
                                        else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + keyProto.outputPrefixType.getNumber())
                                    }
                                    // The 16 passed after the IV size is the same for every EAX
                                    // key, so the proto supplies only the key size, the IV size
                                    // and the prefix.
                                    val aesEaxParameters = AesEaxParameters(keySizeBytes, ivSizeBytes, 16, outputPrefixType)
                                    // The builder is filled the same way as in the other parsers
                                    // before buildAesEaxKey is called.
                                    val keyBuilder = KeyTemplateBuilder(20, false)
                                    keyBuilder.second = null
                                    keyBuilder.third = null
                                    keyBuilder.first = aesEaxParameters
                                    keyBuilder.second = SecretBytesWrapper(
                                        BytesUtil.copyOf(aesEaxKey.getKeyValue().toByteArray()),
                                        24)
                                    keyBuilder.third = keyProto.idRequirement
                                    return keyBuilder.buildAesEaxKey()
                                }

                                else -> throw GeneralSecurityException(
                                    String.format(
                                        "Invalid IV size in bytes %d; acceptable values have 12 or 16 bytes",
                                        ivSizeBytes
                                    )
                                )
                            }
                        }

                        else -> throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                keySizeBytes
                            )
                        )
                    }
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing AesEaxcKey failed")
            }
        }
    }

    /**
     * AES-GCM-SIV accepts only 16-byte or 32-byte keys, so a 24-byte key that the AES-GCM parser
     * accepts is rejected here.
     */
    @Throws(GeneralSecurityException::class)
    private fun parseAesGcmSivKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesGcmSivKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesGcmSivParameters.parseParameters")
        } else {
            try {
                val aesGcmSivKey =
                    AesGcmSivKeyProto.parseFrom(keyProto.value, ExtensionRegistryLite.getEmptyRegistry())
                if (aesGcmSivKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                } else {
                    val keySizeBytes = aesGcmSivKey.getKeyValue().size()
                    when (keySizeBytes) {
                        16, 32 -> {
                            val outputPrefixType: OutputPrefix
                            when (keyProto.outputPrefixType.ordinal) {
                                1 -> outputPrefixType = OutputPrefix.AES_GCM_SIV_TINK
                                2, 4 -> outputPrefixType = OutputPrefix.AES_GCM_SIV_CRUNCHY
                                3 -> outputPrefixType = OutputPrefix.AES_GCM_SIV_NO_PREFIX
                                else -> throw GeneralSecurityException("Unable to parse OutputPrefixType: " + keyProto.outputPrefixType.getNumber())
                            }

                            // Only the key size and the prefix variant go into these parameters;
                            // no other value is read from the proto's params.
                            val aesGcmSivParameters = AesGcmSivParameters(keySizeBytes, outputPrefixType)
                            val keyBuilder = KeyTemplateBuilder(22, false)
                            keyBuilder.second = null
                            keyBuilder.third = null
                            keyBuilder.first = aesGcmSivParameters
                            keyBuilder.second = SecretBytesWrapper(
                                BytesUtil.copyOf(aesGcmSivKey.getKeyValue().toByteArray()),
                                24
                            )
                            keyBuilder.third = keyProto.idRequirement
                            return keyBuilder.buildAesGcmSivKey()
                        }

                        else -> throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte and 32-byte AES keys are supported",
                                keySizeBytes
                            )
                        )
                    }
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing AesGcmSivKey failed")
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun parseAesCtrHmacAeadKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.AesCtrHmacAeadKey") {
            throw IllegalArgumentException("Wrong type URL in call to AesCtrHmacAeadProtoSerialization.parseKey")
        } else {
            try {
                val aesCtrHmacAeadKey =
                    AesCtrHmacAeadKeyProto.parseFrom(
                        keyProto.value,
                        ExtensionRegistryLite.getEmptyRegistry()
                    )
                if (aesCtrHmacAeadKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                } else {
                    // Every field of the parameters builder is cleared and the variant defaults to
                    // NO_PREFIX. Each field is then set only after its own check passes, so a
                    // failed check throws before build() is reached.
                    val parametersBuilder = AesCtrHmacKeyBuilder(0)
                    parametersBuilder.aesKeySizeBytes = null
                    parametersBuilder.hmacKeySizeBytes = null
                    parametersBuilder.tagSizeBytes = null
                    parametersBuilder.hashType = null
                    parametersBuilder.variant = OutputPrefix.AES_CTR_HMAC_NO_PREFIX
                    val keySizeBytes = aesCtrHmacAeadKey.getAesCtrKey().getKeyValue().size()
                    // Three checks run in order: the AES key length must be 16, 24 or 32, the HMAC
                    // key must have at least 16 bytes, and the tag must have at least 10 bytes.
                    // For example, a 32-byte AES key with a 12-byte HMAC key fails at the second
                    // check with InvalidAlgorithmParameterException.
                    if (keySizeBytes == 16 || keySizeBytes == 24 || keySizeBytes == 32) {
                        parametersBuilder.aesKeySizeBytes = keySizeBytes
                        val hmacKeySizeBytes: Int =
                            aesCtrHmacAeadKey.getHmacKey().getKeyValue().size()
                        if (hmacKeySizeBytes < 16) {
                            throw InvalidAlgorithmParameterException(
                                String.format(
                                    "Invalid key size in bytes %d; HMAC key must be at least 16 bytes",
                                    hmacKeySizeBytes
                                )
                            )
                        } else {
                            parametersBuilder.hmacKeySizeBytes = hmacKeySizeBytes
                            val tagSize: Int = aesCtrHmacAeadKey.getHmacKey().getParams().getTagSize()
                            // Only a lower bound on the tag size is checked in this method.
                            if (tagSize < 10) {
                                throw GeneralSecurityException(
                                    String.format(
                                        "Invalid tag size in bytes %d; must be at least 10 bytes",
                                        tagSize
                                    )
                                )
                            } else {
                                parametersBuilder.tagSizeBytes = tagSize
                                // The hash type is read from the nested HMAC key's params and
                                // converted by AesCtrHmacParametersFactory.toHashType.
                                parametersBuilder.hashType =
                                    AesCtrHmacParametersFactory.toHashType(
                                        aesCtrHmacAeadKey.getHmacKey().getParams().getHash()
                                    )
                                // The prefix is mapped the same way as in the other AEAD parsers,
                                // and the result overwrites the NO_PREFIX default set earlier.
                                val outputPrefixType = when (keyProto.outputPrefixType.ordinal) {
                                    1 -> OutputPrefix.AES_CTR_HMAC_TINK
                                    2, 4 -> OutputPrefix.AES_CTR_HMAC_CRUNCHY
                                    3 -> OutputPrefix.AES_CTR_HMAC_NO_PREFIX
                                    else -> throw GeneralSecurityException(
                                        "Unable to parse OutputPrefixType: " + keyProto.outputPrefixType.getNumber()
                                    )
                                }
                                parametersBuilder.variant = outputPrefixType
                                val aesCtrHmacParameters = parametersBuilder.build()
                                // The key builder receives two secrets, the AES-CTR key bytes and
                                // the HMAC key bytes, both taken from nested proto messages,
                                // together with the id requirement from the wrapper.
                                val keyBuilder = AesCtrHmacAeadKeyBuilder()
                                keyBuilder.aesKeyBytes = null
                                keyBuilder.hmacKeyBytes = null
                                keyBuilder.idRequirement = null
                                keyBuilder.parameters = aesCtrHmacParameters
                                keyBuilder.aesKeyBytes = SecretBytesWrapper(
                                    BytesUtil.copyOf(
                                        aesCtrHmacAeadKey.getAesCtrKey().getKeyValue().toByteArray()
                                    ), 24
                                )
                                keyBuilder.hmacKeyBytes = SecretBytesWrapper(
                                    BytesUtil.copyOf(
                                        aesCtrHmacAeadKey.getHmacKey().getKeyValue().toByteArray()
                                    ), 24
                                )
                                keyBuilder.idRequirement = keyProto.idRequirement
                                return keyBuilder.build()
                            }
                        }
                    } else {
                        throw InvalidAlgorithmParameterException(
                            String.format(
                                "Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported",
                                keySizeBytes
                            )
                        )
                    }
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing AesCtrHmacAeadKey failed")
            }
        }
    }

    @Throws(GeneralSecurityException::class)
    private fun parseHmacKey(keyProto: KeyProtoWrapper): KeyHandle {
        if (keyProto.typeUrl != "type.googleapis.com/google.crypto.tink.HmacKey") {
            throw IllegalArgumentException("Wrong type URL in call to HmacProtoSerialization.parseKey")
        } else {
            // As in the CMAC parser, an IllegalArgumentException raised inside the try becomes a
            // GeneralSecurityException. The type URL mismatch above is thrown before the try and
            // stays an IllegalArgumentException.
            return try {
                val hmacKey =
                    HmacKeyProto.parseFrom(keyProto.value, ExtensionRegistryLite.getEmptyRegistry())

                if (hmacKey.getVersion() != 0) {
                    throw GeneralSecurityException("Only version 0 keys are accepted")
                } else {
                    val parametersBuilder = HmacKeyBuilder()
                    parametersBuilder.keySizeBytes = null
                    parametersBuilder.tagSizeBytes = null
                    parametersBuilder.hashType = null
                    parametersBuilder.variant = MacVariants.HMAC_DEFAULT
                    // The key size, tag size, hash and variant are copied into the builder without
                    // range checks in this method. If build() or the conversions throw
                    // IllegalArgumentException, the catch below rewraps it.
                    parametersBuilder.keySizeBytes = hmacKey.getKeyValue().size()
                    parametersBuilder.tagSizeBytes = hmacKey.getParams().getTagSize()
                    parametersBuilder.hashType = HmacParametersFactory.toHashType(hmacKey.getParams().getHash())
                    parametersBuilder.variant = HmacParametersFactory.toVariant(
                        keyProto.outputPrefixType
                    )
                    val hmacParameters = parametersBuilder.build()
                    val keyBuilder = KeyTemplateBuilder(27, false)
                    keyBuilder.second = null
                    keyBuilder.third = null
                    keyBuilder.first = hmacParameters
                    keyBuilder.second = SecretBytesWrapper(
                        BytesUtil.copyOf(hmacKey.getKeyValue().toByteArray()),
                        24
                    )
                    keyBuilder.third = keyProto.idRequirement
                    // The built key is the value of the else branch, and therefore of the try
                    // expression returned above.
                    keyBuilder.buildHmacKey()
                }
            } catch (invalidProtocolBufferException: InvalidProtocolBufferException) {
                throw GeneralSecurityException("Parsing HmacKey failed")
            } catch (illegalArgumentException: IllegalArgumentException) {
                throw GeneralSecurityException("Parsing HmacKey failed")
            }
        }
    }

    /**
     * Applies the insets that getInsets returns for 519 as the view's padding, then returns
     * CONSUMED so the insets are not passed on to child views.
     */
    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val insets = windowInsetsCompat.getInsets(519)
        view.setPadding(insets.left, insets.top, insets.right, insets.bottom)
        return WindowInsetsCompat.CONSUMED
    }

    /**
     * The result is cast to a nullable AdPlayerState before it is handed to
     * FullScreenWebViewDisplay. A non-null value of another type throws ClassCastException.
     */
    override fun handleFailure(result: Any?) {
        FullScreenWebViewDisplay.d(result as AdPlayerState<*>?)
    }

    override fun invokeCallback(invocation: Invocation) {
        SharedInstances.a(invocation)
    }

    override fun onReady(token: String) {
        InMemoryTokenStorage.a(token)
    }

    /**
     * Fails the completer with an IllegalStateException and returns a fixed string, so anyone
     * waiting on the completer sees the failure instead of a foreground info value.
     */
    override fun fallbackForegroundInfo(completer: WorkerCompleter): Any {
        completer.setException(IllegalStateException("Expedited WorkRequests require a ListenableWorker to provide an implementation for`getForegroundInfoAsync()`"))
        return "default failing getForegroundInfoAsync"
    }

    override fun isViewFocused(view: View): Boolean {
        return view.hasFocus()
    }

    /**
     * Variant 27 gives an OrderedContainer, 28 a sorted TreeSet, and any other variant an
     * insertion-ordered LinkedHashSet. A TreeSet needs elements that can be compared with each
     * other.
     */
    override fun createCollection(): Any {
        return when (variant) {
            27 -> OrderedContainer(true)
            28 -> TreeSet<Any>()
            else -> LinkedHashSet<Any>()
        }
    }

    /**
     * Variant 9 builds a KeyTemplateBuilder directly. Every other variant builds a
     * DefaultProviderFactory, which is returned through the same KeyTemplateBuilder type.
     */
    @Throws(Exception::class)
    fun createProvider(context: Context, loaderFactory: LoaderFactory): KeyTemplateBuilder {
        return when (variant) {
            9 -> KeyTemplateBuilder(context, loaderFactory)
            else -> DefaultProviderFactory(context, loaderFactory)
        }
    }

    /**
     * Both branches pass 9 as the second argument. Only variant 7 uses LoaderFactory itself; every
     * other variant gets a DefaultLoaderFactory.
     */
    fun createLoader(context: Context): LoaderFactory {
        return when (variant) {
            7 -> LoaderFactory(context, 9)
            else -> DefaultLoaderFactory(context, 9)
        }
    }
}
