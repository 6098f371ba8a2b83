/*
 * Function type whose single abstract method takes three untyped arguments.
 */
package functions;

import kotlin.Function;

public interface Function13 extends Function {
    Object invoke(Object p1, Object p2, Object p3);
}
