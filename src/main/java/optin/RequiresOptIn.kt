package optin

/**
 * Marks an annotation class as a marker of opt-in to some API, with the severity given by [level].
 */
@Deprecated(
    "This annotation has been replaced by `@RequiresOptIn`",
    ReplaceWith(
        "RequiresOptIn",
        "androidx.annotation.RequiresOptIn",
    ),
)
/**
 * BINARY retention keeps the marker in compiled classes, so uses from other modules can still be
 * checked.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.ANNOTATION_CLASS)
annotation class RequiresOptIn(
    val level: Level = Level.ERROR,
) {

    /**
     * Severity of the diagnostic for a use of the marked API without opt-in.
     */
    enum class Level {
        WARNING,

        ERROR;

    }

}
