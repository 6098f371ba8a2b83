/*
 * Enum with two constants, Stretch and Repeat, carrying no data or behaviour.
 */
package frame;

public enum TileMode {
    Stretch,
    Repeat
}
