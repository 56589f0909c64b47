/*
 * Holds three immutable values with value-based equality, hashing and a "(a, b, c)" string form;
 * of is a shorthand constructor.
 */
package app.media2;

public class Triple<U, V, T> {

    public final U first;
    public final V second;
    public final T third;

    public Triple(U first, V second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Triple<U, V, T> triple = (Triple) o;

        // All three components must be non-null, since equals is called on each; a null component
        // throws NullPointerException here and in hashCode.
        if (!first.equals(triple.first)) return false;
        if (!second.equals(triple.second)) return false;
        return third.equals(triple.third);

    }

    @Override
    public int hashCode() {
        // Combines the component hashes in order with a factor of 31, so equal triples hash alike
        // and reordered values usually differ.
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + third.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ", " + third + ")";
    }

    public static <U, V, T> Triple<U, V, T> of(U u, V v, T t) {
        return new Triple<>(u, v, t);
    }
}
