/*
 * Value object of group, tag, icon and label with equality and hashing over all four.
 */
package app.ixrebex.overlay;

import java.util.Objects;

public final class PinnedDice {
  public final String group;
  public final String icon;
  public final String label;
  public final String tag;

  /**
   * Tag comes before icon here, unlike the field declaration order.
   */
  public PinnedDice(String group, String tag, String icon, String label) {
    this.group = group;
    this.tag = tag;
    this.icon = icon;
    this.label = label;
  }

  /**
   * Group, tag and icon are compared null-tolerantly, but label is dereferenced, so label must be
   * non-null.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof PinnedDice)) {
      return false;
    }
    PinnedDice other = (PinnedDice) o;
    return Objects.equals(group, other.group)
        && Objects.equals(tag, other.tag)
        && Objects.equals(icon, other.icon)
        && label.equals(other.label);
  }

  /**
   * Seeds with a constant, treats a null group or tag as 0, and dereferences icon and label, so
   * those two must be non-null to hash.
   */
  @Override
  public final int hashCode() {
    int result = (452270203 + (group == null ? 0 : group.hashCode())) * 31;
    result = (result + (tag == null ? 0 : tag.hashCode())) * 31;
    result = (result + icon.hashCode()) * 31;
    return label.hashCode() + result;
  }

  @Override
  public final String toString() {
    // kind=poi_tag is fixed text, not a field.
    return "PinnedDice(kind=poi_tag, group=" + group + ", tag=" + tag + ", icon=" + icon
        + ", label=" + label + ")";
  }
}
