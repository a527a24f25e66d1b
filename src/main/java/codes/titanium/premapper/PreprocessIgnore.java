/*
 * Marker annotation with no members, retained at runtime for reflection.
 */
package codes.titanium.premapper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value = RetentionPolicy.RUNTIME)
public @interface PreprocessIgnore {

}
