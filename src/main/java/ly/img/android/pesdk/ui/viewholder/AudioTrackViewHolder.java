package ly.img.android.pesdk.ui.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import jp.forkiz.app.R;
import ly.img.android.pesdk.backend.model.config.AudioTrackAsset;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.ui.panels.item.AbstractItem;
import ly.img.android.pesdk.ui.panels.item.AudioTrackItem;

/**
 * The row of an audio track: its cover and, as the item itself has no name, the title of its
 * registered track asset.
 */
@Keep
public class AudioTrackViewHolder extends DefaultViewHolder {

    private final TextView label;

    @Keep
    public AudioTrackViewHolder(@NonNull View view) {
        super(view);
        label = view.findViewById(R.id.label);
    }

    @Override
    protected void bindData(AbstractItem item) {
        super.bindData(item);
        if (label != null && item instanceof AudioTrackItem && getStateHandler() != null) {
            AudioTrackAsset asset = (AudioTrackAsset) ((AudioTrackItem) item).getAsset(getStateHandler().get(AssetConfig.class).getConfigMap(AudioTrackAsset.class));
            label.setText(asset != null ? asset.fetchTitle() : null);
        }
    }
}
