package app.fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class ImmutableListUtils {

	/**
	 * Returns an unmodifiable copy of the given array as a {@link List}.
	 * <p>The input array is copied into an {@link ArrayList} of the same length.
	 * <p><strong>Null elements are not allowed.</strong>
	 * <p>The returned list is immutable and will not reflect any subsequent changes to the original array.
	 * @param array the array to convert
	 * @param <T> the element type
	 * @return an unmodifiable {@link List} containing the elements of the array
	 * @throws NullPointerException if any element in the array is null
	 */
	public static <T> List<T> unmodifiableCopy(T[] array) {
		// Presized to the array length so filling it never has to grow. A null array throws here,
		// before anything is copied.
		List<T> maybeNullElementList = new ArrayList<>(array.length);

		for (T e : array)
			maybeNullElementList.add(Objects.requireNonNull(e));

		// Only the private copy is wrapped, so later writes to the array never show through. An
		// empty array gives an empty list.
		return Collections.unmodifiableList(maybeNullElementList);
	}

}
