package optin

import kotlin.reflect.KClass

/**
 * Marks declarations that are allowed to use the API marked with [markerClass].
 *
 * @param markerClass Specifies the opt-in markers, i.e., annotation classes defined with @[RequiresOptIn].
 */
@Deprecated(
    "This annotation has been replaced by `@OptIn`",
    ReplaceWith(
        "OptIn",
        "androidx.annotation.OptIn",
    ),
)
/**
 * BINARY retention keeps the opt-in in compiled classes alongside the markers it names.
 */
@Retention(AnnotationRetention.BINARY)
@Target(
    AnnotationTarget.CLASS,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.LOCAL_VARIABLE,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.FILE,
    AnnotationTarget.TYPEALIAS,
)
/**
 * Lists every marker opted into; a FILE target lets a whole file opt in at once.
 */
annotation class OptIn(
    val markerClass: Array<KClass<out Annotation>>,
)
