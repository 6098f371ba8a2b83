package ly.img.android.pesdk.ui.adapter;

/**
 * The item adapter of a grid list; it lays out its rows like {@link ItemListAdapter}.
 */
public class ItemAdapter extends ItemListAdapter {
}
