/*
 * Immutable value holding a start and end position, two strings, a RouteOrder and a priority, with
 * value-based equality so that equal candidates compare and hash alike.
 */
package app.ixrebex.overlay;

import java.util.Objects;

public final class Candidate {
  public final RouteOrder order;
  public final int priority;
  public final int start;
  public final int endExclusive;
  public final String first;
  public final String second;

  /**
   * The arguments come in a different order from the field declarations: the two positions first,
   * then the two strings, then the order, then the priority.
   */
  public Candidate(int start, int end, String first, String second, RouteOrder order, int priority) {
    this.start = start;
    this.endExclusive = end;
    this.first = first;
    this.second = second;
    this.order = order;
    this.priority = priority;
  }

  /**
   * All six fields must match: strings are compared with Objects.equals, so null strings are
   * tolerated, and the enum is compared by identity.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Candidate)) {
      return false;
    }
    Candidate other = (Candidate) o;
    return start == other.start
        && endExclusive == other.endExclusive
        && Objects.equals(first, other.first)
        && Objects.equals(second, other.second)
        && order == other.order
        && priority == other.priority;
  }

  /**
   * Folds the same six fields, in the order equals checks them, into a rolling hash with
   * multiplier 31.
   */
  @Override
  public final int hashCode() {
    int result = Integer.hashCode(start) * 31;
    result = (result + Integer.hashCode(endExclusive)) * 31;
    result = (result + first.hashCode()) * 31;
    result = (result + second.hashCode()) * 31;
    result = (result + order.hashCode()) * 31;
    return result + Integer.hashCode(priority);
  }

  @Override
  public final String toString() {
    return "Candidate(start=" + start + ", endExclusive=" + endExclusive + ", first=" + first
        + ", second=" + second + ", order=" + order + ", priority=" + priority + ")";
  }
}
