package functions;

import runtime.FunctionType;

/**
 * Untyped function taking six Object arguments and returning an Object.
 */
public interface Function16 extends FunctionType {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6);
}
