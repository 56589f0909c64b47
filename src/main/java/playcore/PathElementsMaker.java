/*
 * Builds path elements by reflectively calling makePathElements(List) on the target with the file
 * list; the suppressed list is ignored.
 */
package playcore;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Builds dex path elements by calling makePathElements reflectively.
 */
public final class PathElementsMaker implements PathElementsGetter {
  @Override
  public final Object[] getPathElements(Object target, List<File> files, List<IOException> suppressed) {
    return ReflectionUtils.callMethod(target,"makePathElements",Object[].class,List.class,files);
  }
}
