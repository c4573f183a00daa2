/*
 * Holds one static Object that callers can share as a synchronization monitor.
 */
package app.ui;

public abstract class SyncLocks {
    // Static instances
    public static final Object lock = new Object();
}
