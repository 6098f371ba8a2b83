package app.license;

import android.content.Context;

import ly.img.android.pesdk.backend.model.state.manager.StateHandler;

/**
 * The editor product that a settings list or an editor belongs to. {@link #hasFeature(Feature)}
 * is the licence gate: it asks the licence of the product, which {@link LicenseLoader} loads once.
 */
public enum ProductType {
    UNKNOWN(null),
    PESDK(Product.PESDK),
    VESDK(Product.VESDK);

    private final Product product;

    ProductType(final Product product) {
        this.product = product;
    }

    /** The product of the editor that the context belongs to, or UNKNOWN outside an editor. */
    public static ProductType fromContext(final Context context) {
        StateHandler stateHandler = StateHandler.findInViewContext(context);
        return stateHandler != null ? stateHandler.getProduct() : UNKNOWN;
    }

    /**
     * @return true if the licence of this product is valid and grants the feature; UNKNOWN has none.
     * @throws LicenseVersionException if the licence lists no features (an old licence format).
     */
    public boolean hasFeature(final Feature feature) {
        return product != null && LicenseLoader.hasFeature(product, feature);
    }

    /** Whether exports of this product carry the product's watermark: unless the licence grants white label. */
    public boolean hasWatermark() {
        return !hasFeature(Feature.WHITE_LABEL);
    }
}
