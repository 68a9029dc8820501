// Stand-in for the Flutter engine's MethodCall (Flutter is the host and isn't on Maven Central).
package io.flutter.plugin.common

/**
 * Flutter throws ClassCastException for non-map arguments.
 */
class MethodCall(val method: String, val arguments: Any?) {
    /** The value under [key] when the arguments are a map; null otherwise. */
    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? = (arguments as? Map<*, *>)?.get(key) as T?
}
