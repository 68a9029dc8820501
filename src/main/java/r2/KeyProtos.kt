/*
 * Gives the Tink protobuf key messages short local names so the key code imports them from one
 * place.
 */
package r2

typealias AesCmacKeyProto = com.google.crypto.tink.proto.AesCmacKey
typealias AesCtrHmacAeadKeyProto = com.google.crypto.tink.proto.AesCtrHmacAeadKey
typealias AesEaxKeyProto = com.google.crypto.tink.proto.AesEaxKey
typealias AesGcmKeyProto = com.google.crypto.tink.proto.AesGcmKey
typealias AesGcmSivKeyProto = com.google.crypto.tink.proto.AesGcmSivKey
typealias AesSivKeyProto = com.google.crypto.tink.proto.AesSivKey
typealias ChaCha20Poly1305KeyProto = com.google.crypto.tink.proto.ChaCha20Poly1305Key
typealias HmacKeyProto = com.google.crypto.tink.proto.HmacKey
typealias XChaCha20Poly1305KeyProto = com.google.crypto.tink.proto.XChaCha20Poly1305Key
/**
 * The proto enum that AesSivVariantMap and the MAC factories map to their own variants.
 */
typealias OutputPrefixTypeEnum = com.google.crypto.tink.proto.OutputPrefixType
