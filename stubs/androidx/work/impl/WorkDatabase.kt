// Stand-in for androidx.work's WorkDatabase (the library needs Room and several AARs).
package androidx.work.impl

/**
 * A plain set, not a Room database.
 */
class WorkDatabase {
    /** Ids of the work waiting to be scheduled. */
    val enqueued = LinkedHashSet<String>()
}
