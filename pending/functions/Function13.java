package functions;

import runtime.FunctionType;

/**
 * Untyped function taking three Object arguments and returning an Object.
 */
public interface Function13 extends FunctionType {
    Object invoke(Object p1, Object p2, Object p3);
}
