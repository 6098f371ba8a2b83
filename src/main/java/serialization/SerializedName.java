/*
 * Runtime-retained name plus optional alternate names, which default to none.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializedName {
    String value();

    String[] alternate() default {};
}
