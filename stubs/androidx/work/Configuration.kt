// Stand-in for androidx.work's Configuration (the library needs Room and several AARs).
package androidx.work

/**
 * Holds no settings, unlike WorkManager's.
 */
class Configuration
