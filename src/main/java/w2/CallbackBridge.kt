/*
 * Declares one call, createCollection, returning an untyped non-null object.
 */
package w2

interface CallbackBridge {
    fun createCollection(): Any
}
