/*
 * Holds only a nullable identifier, which stays null until it is assigned.
 */
package ly.img.android.sdk.config

class UniqueItem {
  var identifier: String? = null;
}
