package paths;

/**
 * Joins path parts onto a builder that already holds the leading part.
 */
public class PathJoiner {
    public static String join(StringBuilder builder, String separator, String name) {
        return builder.append(separator).append(name).toString();
    }
}
