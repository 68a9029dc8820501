/*
 * Returns a new array with the same contents as its argument.
 */
package t2

object BytesUtil {
    fun copyOf(bytes: ByteArray): ByteArray = bytes.copyOf()
}
