/*
 * Declares one callback, handleFailure, taking a nullable value of any type.
 */
package f

interface WorkerCallbackInvoker {
    fun handleFailure(result: Any?)
}
