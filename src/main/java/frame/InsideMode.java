/*
 * Enum with two constants, HorizontalInside and VerticalInside, carrying no data.
 */
package frame;

public enum InsideMode {
    HorizontalInside,
    VerticalInside
}
