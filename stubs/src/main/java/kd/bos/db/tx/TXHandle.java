/* Stand-in for the kd.bos platform: a transaction; closed after markRollback, it undoes what the store took since it opened. */
package kd.bos.db.tx;

import kd.bos.servicehelper.MemoryStore;

public class TXHandle implements AutoCloseable {
    private final Object snapshot = MemoryStore.snapshot();
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (rollback) {
            MemoryStore.restore(snapshot);
        }
    }
}
