/*
 * Provides one lazily created shared instance through double-checked locking on a volatile field.
 * The shared instance is built in mode 0, which stores a nested mode-1 instance as its lock
 * object. Only mode 1 creates the four-thread disk IO pool, so the shared instance's own diskIO
 * field stays null.
 */
package app.tasks;

import com.esri.core.geometry.J0_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ArchTaskExecutor extends J0_2 {
   public static volatile ArchTaskExecutor instance;
   public final Object lock;
   public ExecutorService diskIO;

   // Mode 1 builds the worker itself; any other mode wraps a mode-1 instance.
   public ArchTaskExecutor(int mode) {
      super();
      switch (mode) {
         case 1:
            this.lock = new Object();
            this.diskIO = Executors.newFixedThreadPool(4, new DiskIoThreadFactory());
            break;
         default:
            this.lock = new ArchTaskExecutor(1);
            break;
      }
   }

   public static ArchTaskExecutor getInstance() {
      if (instance != null) {
         return instance;
      }
      synchronized (ArchTaskExecutor.class) {
         if (instance == null) {
            instance = new ArchTaskExecutor(0);
         }
      }
      return instance;
   }
}
