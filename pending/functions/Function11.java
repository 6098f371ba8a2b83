package functions;

import runtime.FunctionType;

/**
 * Marker type with no abstract method; it only extends FunctionType.
 */
public interface Function11 extends FunctionType {
}
