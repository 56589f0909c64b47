package services.common;

public final class IntLookup {
    // Maps a zero-based ordinal to its one-based value, falling back to 1.
    public static int lookup(int ordinal) {
        int[] values = {1, 2, 3, 4, 5, 6};
        for (int position = 0; position < 6; position += 1) {
            int value = values[position];
            int valueOrdinal = value - 1;
            if (value == 0) {
                throw null;
            }
            if (valueOrdinal == ordinal) {
                return value;
            }
        }
        return 1;
    }
}
