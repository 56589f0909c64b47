package playcore;

import java.io.File;
import java.util.Set;

/** Patches a list of dex elements into a class loader, accepting every dex element. */
public final class ElementsInstallerV14 implements DexPatchStrategy {

  public ElementsInstallerV14() {}

  @Override
  public final boolean patchDexPath(
      ClassLoader classLoader, File extractionFolder, File extractionFile, boolean fileIsNew) {
    // Unlike V19, every extracted file is accepted. Element building still goes through V19.
    return ReflectiveDexPatcher.patch(classLoader, extractionFolder, extractionFile, fileIsNew, new DexPathListGetter(), "path", new AcceptAllExtractionFilter());
  }

  @Override
  public final void patchElements(ClassLoader classLoader, Set<File> dexList) {
    ElementsInstallerV19.installElements(classLoader, dexList);
  }
}
