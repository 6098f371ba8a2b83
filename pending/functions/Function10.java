package functions;

import runtime.FunctionType;

/**
 * Marker type with no abstract method; it only extends FunctionType.
 */
public interface Function10 extends FunctionType {
}
