/*
 * Names new threads by kind, "IxrebexGeocoder" for 0 and "ixrebex-data-sync" for any other value,
 * and marks both as daemon threads so they do not keep the JVM running.
 */
package app.ixrebex.overlay;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override // java.util.concurrent.ThreadFactory
    public final Thread newThread(Runnable runnable) {
        switch (this.kind) {
            case 0:
                Thread thread = new Thread(runnable, "IxrebexGeocoder");
                thread.setDaemon(true);
                return thread;
            default:
                Thread thread2 = new Thread(runnable, "ixrebex-data-sync");
                thread2.setDaemon(true);
                return thread2;
        }
    }
}
