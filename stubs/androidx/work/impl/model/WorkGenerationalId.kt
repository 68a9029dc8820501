// Stand-in for androidx.work's WorkGenerationalId (the library needs Room and several AARs).
package androidx.work.impl.model

data class WorkGenerationalId(val workSpecId: String, val generation: Int)
