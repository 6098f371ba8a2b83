package ly.img.android.pesdk.ui.widgets;

import ly.img.android.pesdk.utils.ThreadUtils;

class PresentationTimeTask extends ThreadUtils.ThreadTask {
    final TrimSlider var;

    PresentationTimeTask(TrimSlider var) {
        this.var = var;
    }

    @Override
    public void run() {
        var.updatePresentationTime();
    }
}
