/*
 * Creates plain threads for a pool, numbering their names upward from arch_disk_io_0.
 */
package app.tasks;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/** Thread factory of androidx.arch DefaultTaskExecutor's disk-IO pool: threads arch_disk_io_0, _1, ... */
final class DiskIoThreadFactory implements ThreadFactory {
   private final AtomicInteger threadId = new AtomicInteger(0);

   @Override
   public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      // The atomic counter keeps names distinct even when several threads are made at once.
      thread.setName("arch_disk_io_" + threadId.getAndIncrement());
      return thread;
   }
}
