package functions;

import kotlin.Function;

/**
 * Marker type with no abstract method; it only extends kotlin.Function.
 */
public interface Function19 extends Function {
}
