/*
 * DexPatchStrategy whose static helpers are reused by other installers. installElements builds
 * elements with PathElementsMaker, and installDexPath patches the "path" field reflectively using
 * DexPathListGetter and NativeLibraryGetter. The instance methods only delegate to these helpers.
 */
package playcore;

import java.io.File;
import java.util.Set;

/** Patches a list of dex elements into a class loader using makePathElements. */
public final class ElementsInstallerV19 implements DexPatchStrategy {

  public ElementsInstallerV19() {}

  public static void installElements(ClassLoader loader, Set<File> dexFiles) {
    // PathElementsMaker calls makePathElements reflectively on the target.
    DexPatcher.patchElements(loader, dexFiles, new PathElementsMaker());
  }

  public static boolean installDexPath(ClassLoader classLoader, File extractionFolder, File extractionFile, boolean fileIsNew) {
    return ReflectiveDexPatcher.patch(classLoader, extractionFolder, extractionFile, fileIsNew, new DexPathListGetter(), "path", new NativeLibraryGetter());
  }

  @Override
  public final void patchElements(ClassLoader classLoader, Set<File> dexList) {
    installElements(classLoader, dexList);
  }

  @Override
  public final boolean patchDexPath(
      ClassLoader classLoader, File extractionFolder, File extractionFile, boolean fileIsNew) {
    return installDexPath(classLoader, extractionFolder, extractionFile, fileIsNew);
  }
}
