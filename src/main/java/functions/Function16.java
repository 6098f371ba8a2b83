/*
 * Function type whose single abstract method takes six untyped arguments.
 */
package functions;

import kotlin.Function;

public interface Function16 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6);
}
