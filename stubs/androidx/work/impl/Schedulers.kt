// Stand-in for androidx.work's Schedulers (the library needs Room and several AARs).
package androidx.work.impl

import androidx.work.Configuration

object Schedulers {
    /** Hands every scheduler the work that [workDatabase] holds as enqueued. */
    fun schedule(configuration: Configuration, workDatabase: WorkDatabase, schedulers: List<Scheduler>) {
        // Ignores configuration; WorkManager uses it to cap scheduling.
        val enqueued = workDatabase.enqueued.toList()
        if (enqueued.isEmpty()) return
        for (scheduler in schedulers) scheduler.schedule(enqueued)
    }
}
