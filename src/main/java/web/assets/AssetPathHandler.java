/*
 * Holds an AssetReader built from a Context in mode 0; the no-argument form sets mode 1 and leaves
 * loader null.
 */
package web.assets;

import support.AssetReader;

import android.content.Context;

public final class AssetPathHandler {
   public AssetReader loader;
   public final int mode;

   public AssetPathHandler(Context context) {
      this.mode = 0;
      this.loader = new AssetReader(context, 1);
   }

   // No loader is created in this mode.
   public AssetPathHandler() {
      this.mode = 1;
   }
}
