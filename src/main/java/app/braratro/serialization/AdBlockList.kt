/*
 * Lists the ad-serving host names that the in-app browser answers with an empty text response when
 * ad blocking is turned on.
 */
package app.braratro.serialization

/** Well-known ad-serving hosts; a host that contains one of them is blocked too. */
object AdBlockList {
    val hosts = listOf(
        "doubleclick.net",
        "googlesyndication.com",
        "googleadservices.com",
        "adservice.google.com",
        "amazon-adsystem.com",
        "adnxs.com",
        "taboola.com",
        "outbrain.com",
        "popads.net",
        "propellerads.com",
    )
}
