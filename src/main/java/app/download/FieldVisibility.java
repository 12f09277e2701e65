/*
 * Defines a runtime field annotation with two flags, serialize and deserialize, both true unless
 * set; reflection can read it at runtime.
 */
package app.download;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotate specific properties in a POJO
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD})
public @interface FieldVisibility {

	boolean serialize() default true;
	boolean deserialize() default true;

}
