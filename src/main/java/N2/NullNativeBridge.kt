package N2

/** The bridge that sends nothing, put in place of one whose WebView is gone. */
class NullNativeBridge(val target: Any?)
