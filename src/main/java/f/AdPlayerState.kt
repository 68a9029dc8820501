/*
 * Holds one immutable value of any type T.
 */
package f

class AdPlayerState<T>(val value: T)
