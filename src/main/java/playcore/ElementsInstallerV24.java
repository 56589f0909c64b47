/*
 * DexPatchStrategy that adds no logic of its own: both methods forward to ElementsInstallerV19's
 * static helpers, so it behaves exactly like an ElementsInstallerV19 instance.
 */
package playcore;

import java.io.File;
import java.util.Set;

/** Patches a list of dex elements into a class loader. */
public final class ElementsInstallerV24 implements DexPatchStrategy {

  public ElementsInstallerV24() {}

  @Override
  public final void patchElements(ClassLoader classLoader, Set<File> dexList) {
    ElementsInstallerV19.installElements(classLoader, dexList);
  }

  @Override
  public final boolean patchDexPath(
      ClassLoader classLoader, File extractionFolder, File extractionFile, boolean fileIsNew) {
    return ElementsInstallerV19.installDexPath(classLoader, extractionFolder, extractionFile, fileIsNew);
  }
}
