/*
 * Callback receiving a non-null token string through onReady.
 */
package c4

interface NativeTokenListener {
    fun onReady(token: String)
}
