/*
 * Declares a documented annotation for methods and constructors, kept at run time for reflection
 * and carrying the QualifierMarker meta-annotation.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.QualifierMarker;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@QualifierMarker
public @interface ExecutableAnnotation {
}
