package playcore;

import java.io.File;

/** Filters allowing all dex elements to be valid. */
public final class AcceptAllExtractionFilter implements ExtractionFilter {

  @Override
  public final boolean accept(Object library, File dexFile, File extractionFolder) {
    // Every dex file is accepted, whatever the library or folder.
    return true;
  }
}
