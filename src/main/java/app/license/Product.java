/*
 * Lists the licensable products and maps lowercase license names to them; fromName lowercases its
 * input and returns null for null or unknown names, which License stores as is.
 */
package app.license;

public enum Product {
    PESDK("pesdk"),
    VESDK("vesdk");

    String productName;

    Product(final String productName) {
        this.productName = productName;
    }

    public static Product fromName(final String productName) {
        String productNameLower = productName != null ? productName.toLowerCase() : null;
        for (Product product : Product.values()) {
            if (product.productName.equals(productNameLower)) {
                return product;
            }
        }
        return null;
    }
}
