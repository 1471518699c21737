/*
 * Binds a path and its handler to a fixed host. The path must start and end with '/', otherwise
 * construction throws IllegalArgumentException.
 */
package web.assets;

public final class AssetPathRule {
   public final String host;
   public final String path;
   public final AssetPathHandler handler;

   public AssetPathRule(String path, AssetPathHandler handler) {
      super();
      // An empty path fails this first check, so it gets the start-slash message.
      if (!path.isEmpty() && path.charAt(0) == '/') {
         if (path.endsWith("/")) {
            this.host = "appassets.androidplatform.net";
            this.path = path;
            this.handler = handler;
         } else {
            throw new IllegalArgumentException("Path should end with a slash \'/\'");
         }
      } else {
         throw new IllegalArgumentException("Path should start with a slash \'/\'.");
      }
   }
}
