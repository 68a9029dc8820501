/*
 * Declares one call, provide, returning a non-null value of any type.
 */
package X0

interface ItemProvider {
    fun provide(): Any
}
