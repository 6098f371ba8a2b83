/*
 * Enum with two constants, Horizontal and Vertical, carrying no data or behaviour.
 */
package frame;

public enum Orientation {
    Horizontal,
    Vertical
}
