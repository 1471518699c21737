/*
 * Represents an illegal-state failure that carries a string resource id and its format arguments.
 * Its message is built from that id and a fixed prefix.
 */
package app.ixrebex.overlay;

public final class ResourceUpdateException extends IllegalStateException {
  public final int resourceId;
  public final Object[] formatArgs;

  public ResourceUpdateException(Object[] formatArgs, int resourceId) {
    super(support.StringFormat.withPrefix(resourceId, "Update failed: resource "));
    this.resourceId = resourceId;
    this.formatArgs = formatArgs;
  }
}
