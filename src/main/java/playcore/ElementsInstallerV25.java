/*
 * DexPatchStrategy with the same body as ElementsInstallerV23: element lists come from
 * ClassLoaderElementsGetter through DexPatcher.patchElements, and dex path patching goes to
 * DexPatcher.patchDexPath.
 */
package playcore;

import java.io.File;
import java.util.Set;

/** Patches a list of dex elements into a class loader. */
public final class ElementsInstallerV25 implements DexPatchStrategy {

  public ElementsInstallerV25() {}

  @Override
  public final void patchElements(ClassLoader classLoader, Set<File> dexList) {
    DexPatcher.patchElements(classLoader, dexList, new ClassLoaderElementsGetter());
  }

  @Override
  public final boolean patchDexPath(
      ClassLoader classLoader, File extractionFolder, File extractionFile, boolean fileIsNew) {
    return DexPatcher.patchDexPath(classLoader, extractionFolder, extractionFile, fileIsNew);
  }
}
