/*
 * Declares a single source of a non-null File for callers.
 */
package app.download;

import androidx.annotation.NonNull;

import java.io.File;

public interface FileProvider2 {
  @NonNull File getFile();
}
