/*
 * Function type whose single abstract method takes four untyped arguments.
 */
package functions;

import kotlin.Function;

public interface Function14 extends Function {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
