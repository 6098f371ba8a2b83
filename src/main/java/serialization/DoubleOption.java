/*
 * Runtime-retained annotation carrying one double value, readable by reflection.
 */
package serialization;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DoubleOption {
    double value();
}
