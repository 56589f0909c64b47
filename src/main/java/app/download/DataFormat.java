/*
 * Enumerates two file formats by extension; toString returns the extension and getTempName
 * prefixes ".temp", so ZIP yields ".temp.zip".
 */
package app.download;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public enum DataFormat {
  JSON(".json"),
  ZIP(".zip");

  public final String extension;

  DataFormat(String extension) {
    this.extension = extension;
  }

  public String getTempName() {
    return ".temp" + extension;
  }

  @Override public String toString() {
    return extension;
  }
}
