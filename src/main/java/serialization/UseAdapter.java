/*
 * Runtime-retained adapter class plus a nullSafe flag that defaults to true.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface UseAdapter {
    Class value();

    boolean nullSafe() default true;
}
