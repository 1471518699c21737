/*
 * Describes one data file by name, download URL, byte size and SHA-256 text, compared and hashed
 * by value.
 */
package app.ixrebex.overlay;

import java.util.Objects;

public final class RuntimeDataFile {
  public final String name;
  public final String url;
  public final long size;
  public final String sha256;

  /**
   * Size is the first argument here, unlike the field order.
   */
  public RuntimeDataFile(long size, String name, String url, String sha256) {
    this.name = name;
    this.url = url;
    this.sha256 = sha256;
    this.size = size;
  }

  /**
   * The three strings are compared null-tolerantly, and size is compared exactly.
   */
  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RuntimeDataFile)) {
      return false;
    }
    RuntimeDataFile other = (RuntimeDataFile) o;
    if (!Objects.equals(name, other.name)) {
      return false;
    }
    if (!Objects.equals(url, other.url)) {
      return false;
    }
    if (!Objects.equals(sha256, other.sha256)) {
      return false;
    }
    return size == other.size;
  }

  @Override
  public final int hashCode() {
    // Name, url and sha256 are dereferenced, so hashing needs all three non-null.
    int result = name.hashCode() * 31;
    result = (result + url.hashCode()) * 31;
    result = (result + sha256.hashCode()) * 31;
    return Long.hashCode(size) + result;
  }

  @Override
  public final String toString() {
    return "RuntimeDataFile(name=" + name + ", url=" + url + ", sha256=" + sha256 + ", size=" + size + ")";
  }
}
