package tagdao;

import f.x0_2;

/**
 * The interface declares no members, so this annotation is its whole content.
 */
@x0_2(x0_2.a_2.LIBRARY_GROUP)
public interface LibraryMarker {}
