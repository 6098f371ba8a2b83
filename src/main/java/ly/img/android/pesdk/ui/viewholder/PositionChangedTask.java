/*
 * Wraps a ColorViewHolder so that its position callback can be posted as a ThreadUtils task, and
 * run forwards the call.
 */
package ly.img.android.pesdk.ui.viewholder;

import ly.img.android.pesdk.utils.ThreadUtils;

class PositionChangedTask extends ThreadUtils.ThreadTask {

    final ColorViewHolder colorViewHolder;

    PositionChangedTask(ColorViewHolder viewHolder) {
        colorViewHolder = viewHolder;
    }

    @Override
    public void run() {
        colorViewHolder.onPositionChanged();
    }
}
