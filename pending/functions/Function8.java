package functions;

import runtime.FunctionType;

/**
 * Marker type with no abstract method; it only extends FunctionType.
 */
public interface Function8 extends FunctionType {
}
