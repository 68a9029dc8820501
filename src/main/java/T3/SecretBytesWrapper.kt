/*
 * Holds key bytes, exposing their length and handing out copies only.
 */
package T3

/** Secret key bytes; the parser always passes [kind] 24. */
class SecretBytesWrapper(private val bytes: ByteArray, val kind: Int) {
    fun size(): Int = bytes.size

    fun toByteArray(): ByteArray = bytes.copyOf()
}
