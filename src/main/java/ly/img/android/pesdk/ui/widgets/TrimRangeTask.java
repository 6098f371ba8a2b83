package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

class TrimRangeTask extends ThreadUtils.ThreadTask {
    final TrimSlider var;

    TrimRangeTask(TrimSlider var) {
        this.var = var;
    }

    @Override
    public void run() {
        var.updateTrimRange();
    }
}
