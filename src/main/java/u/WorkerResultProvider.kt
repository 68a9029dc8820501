/*
 * Declares one call taking a WorkerCompleter and returning an untyped value.
 */
package u

interface WorkerResultProvider {
    fun fallbackForegroundInfo(completer: WorkerCompleter): Any
}
