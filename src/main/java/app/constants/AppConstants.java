/*
 * Keeps one shared instance and three static ints that copy fields of License when this class is
 * first initialized.
 */
package app.constants;

import license.License;

public final class AppConstants {

    public static final AppConstants INSTANCE = new AppConstants();

    public static int firstValue = License.valueC;
    public static int secondValue = License.valueD;
    public static int thirdValue = License.valueB;

    private AppConstants() {}
}
