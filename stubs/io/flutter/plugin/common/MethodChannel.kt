// Stand-in for the Flutter engine's MethodChannel (Flutter is the host and isn't on Maven Central).
package io.flutter.plugin.common

/**
 * Takes no BinaryMessenger, unlike Flutter's.
 */
class MethodChannel(val name: String) {
    /** The handler that receives the Dart side's calls. */
    var handler: MethodCallHandler? = null

    /** Plays the Dart side: receives every call that the native side invokes. */
    var dartListener: ((MethodCall, Result?) -> Unit)? = null

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        this.handler = handler
    }

    /**
     * Calls the listener at once; Flutter sends the call asynchronously.
     */
    fun invokeMethod(method: String, arguments: Any?, callback: Result?) {
        dartListener?.invoke(MethodCall(method, arguments), callback)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }
}
