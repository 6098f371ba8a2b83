package res;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class Styleable {
    public static final int[] cameraView = R.styleable.CameraView;
    public static final int cameraViewTopView = R.styleable.CameraView_topView;
    public static final int cameraViewBottomView = R.styleable.CameraView_bottomView;

    private Styleable() {
    }
}
