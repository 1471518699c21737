package app.geometry;

import com.esri.core.geometry.J0_2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class GeometryWorkerPool extends J0_2 {
   public static volatile GeometryWorkerPool instance;
   public final Object lock;
   public ExecutorService diskIO;

   // Mode 1 builds the worker itself; any other mode wraps a mode-1 instance.
   public GeometryWorkerPool(int mode) {
      super();
      switch (mode) {
         case 1:
            this.lock = new Object();
            this.diskIO = Executors.newFixedThreadPool(4, new DiskIoThreadFactory());
            break;
         default:
            this.lock = new GeometryWorkerPool(1);
            break;
      }
   }

   public static GeometryWorkerPool getInstance() {
      if (instance != null) {
         return instance;
      }
      // Checked again under the class lock so concurrent first calls create a single instance. The
      // volatile field makes the finished pool visible to other threads.
      synchronized (GeometryWorkerPool.class) {
         if (instance == null) {
            instance = new GeometryWorkerPool(0);
         }
      }
      return instance;
   }
}
