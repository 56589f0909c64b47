/*
 * Declares a run-time annotation for type uses and type parameters, naming PrimarySupertype and
 * SecondarySupertype in its Supertypes meta-annotation and explicit lower and upper bounds as its
 * default locations.
 */
package annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import qualifier.DefaultLocations;
import qualifier.Supertypes;
import qualifier.TypeLocation;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@Supertypes({
        PrimarySupertype.class,
        SecondarySupertype.class
})
@DefaultLocations({
        TypeLocation.EXPLICIT_LOWER_BOUND,
        TypeLocation.EXPLICIT_UPPER_BOUND
})
public @interface TypeUseBounds {
}
