/*
 * Runtime-retained flags for whether a target is serialized and deserialized; both default to
 * true.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SerializationControl {
    boolean serialize() default true;

    boolean deserialize() default true;
}
