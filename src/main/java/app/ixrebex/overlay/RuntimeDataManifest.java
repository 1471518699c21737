/*
 * Describes a data release: version text, generation time, the list of files and a signature.
 * filesMatch compares only the file contents by name, ignoring order, URLs, version and signature,
 * while equals compares every field, including list order.
 */
package app.ixrebex.overlay;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import collections.CollectionUtils;
import collections.MapUtils;

public final class RuntimeDataManifest {

  public final String dataVersion;
  public final String generatedAt;
  public final ArrayList<RuntimeDataFile> files;
  public final String signature;

  public RuntimeDataManifest(
      String dataVersion, String generatedAt, ArrayList<RuntimeDataFile> files, String signature) {
    this.dataVersion = dataVersion;
    this.generatedAt = generatedAt;
    this.files = files;
    this.signature = signature;
  }

  /**
   * Indexes the other manifest's files by name, where a later file with the same name replaces an
   * earlier one. It then requires equal list sizes and, for each local file, a same-named entry
   * with equal sha256 and size. For example, the same name, hash and size at different URLs still
   * match.
   */
  public final boolean filesMatch(RuntimeDataManifest other) {
    int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(other.files));
    LinkedHashMap<String, RuntimeDataFile> fileMap =
        new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
    for (RuntimeDataFile file : other.files) {
      fileMap.put(file.name, file);
    }
    if (files.size() != other.files.size()) {
      return false;
    }
    for (RuntimeDataFile file : files) {
      RuntimeDataFile match = fileMap.get(file.name);
      if (match == null
          || !file.sha256.equals(match.sha256)
          || file.size != match.size) {
        return false;
      }
    }
    return true;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RuntimeDataManifest)) {
      return false;
    }
    RuntimeDataManifest other = (RuntimeDataManifest) o;
    return dataVersion.equals(other.dataVersion)
        && generatedAt.equals(other.generatedAt)
        && files.equals(other.files)
        && signature.equals(other.signature);
  }

  @Override
  public final int hashCode() {
    // The same four fields are folded with multiplier 31, and every one must be non-null to hash.
    int result = dataVersion.hashCode() * 31;
    result = (result + generatedAt.hashCode()) * 31;
    result = (result + files.hashCode()) * 31;
    return signature.hashCode() + result;
  }

  @Override
  public final String toString() {
    return "RuntimeDataManifest(dataVersion=" + dataVersion + ", generatedAt=" + generatedAt
        + ", files=" + files + ", signature=" + signature + ")";
  }
}
