/*
 * A task that holds a ColorViewHolder and calls its onColorValueChanged when it runs, for the
 * pipette call handler.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.utils.ThreadUtils;

class ColorValueChangedTask extends ThreadUtils.ThreadTask {

    final ColorViewHolder colorViewHolder;

    ColorValueChangedTask(ColorViewHolder viewHolder) {
        colorViewHolder = viewHolder;
    }

    @Override
    public void run() {
        colorViewHolder.onColorValueChanged();
    }
}
