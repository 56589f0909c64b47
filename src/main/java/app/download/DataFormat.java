package app.download;

import f.x0_2;

@x0_2(x0_2.a_2.LIBRARY)
public enum DataFormat {
  JSON(".json"),
  ZIP(".zip");

  public final String extension;

  DataFormat(String extension) {
    this.extension = extension;
  }

  /**
   * For example, ZIP gives ".temp.zip".
   */
  public String getTempName() {
    return ".temp" + extension;
  }

  /**
   * Concatenating a constant yields just its extension, for example ".json".
   */
  @Override public String toString() {
    return extension;
  }
}
