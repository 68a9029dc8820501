// Stand-in for androidx.work's Scheduler (the library needs Room and several AARs).
package androidx.work.impl

interface Scheduler {
    /**
     * WorkManager's schedule takes WorkSpec objects.
     */
    fun schedule(workSpecIds: List<String>)
    fun cancel(workSpecId: String)
}
