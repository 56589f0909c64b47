package graphics.compat;

import f.x0_2;

@x0_2(x0_2.a_2.LIBRARY)
public interface LibraryMarker {
}
