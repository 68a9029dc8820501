/*
 * Records the throwable a pending result failed with; a later setException replaces an earlier
 * one.
 */
package u

/** The pending result of a worker; setException fails it, and [exception] tells with what. */
class WorkerCompleter {
    var exception: Throwable? = null
        private set

    fun setException(t: Throwable) {
        exception = t
    }
}
