package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.s_2;

/**
 * Tracks export and loading flags and progress, firing an event only on a real change of each
 * flag.
 */
public class ProgressState extends ImglyState {
    private AtomicBoolean f;
    private AtomicBoolean g;
    private AtomicBoolean h;
    private s_2 i;
    private ThreadUtils.MainThreadRunnable j;

    public float C() {
        return this.i.c();
    }

    public boolean D() {
        return this.f.get();
    }

    public boolean E() {
        return this.g.get();
    }

    public synchronized void F() {
        // compareAndSet makes a second finish call a no-op, so EXPORT_FINISH fires at most once
        // per start and i is reset only then.
        if(this.f.compareAndSet(true, false)) {
            this.e("ProgressState.EXPORT_FINISH");
            this.i.d();
        }
    }

    public void I() {
        // A repeated start while already exporting fires nothing.
        if(this.f.compareAndSet(false, true)) {
            this.e("ProgressState.EXPORT_START");
        }
    }

    public void J() {
        if(this.g.compareAndSet(true, false)) {
            this.e("ProgressState.LOADING_FINISH");
            this.i.d();
        }
    }

    public void K() {
        if(this.g.compareAndSet(false, true)) {
            this.e("ProgressState.LOADING_START");
        }
    }

    /**
     * Widens the int frame counts to long and delegates to N.
     */
    public void M(int currentStep, int currentFrame, int totalFrames) {
        this.N(currentStep, currentFrame, totalFrames);
    }

    public void N(int currentStep, long currentFrame, long totalFrames) {
        // Progress is stored before EXPORT_PROGRESS fires, so listeners reading C() see the new
        // value.
        this.i.e(currentStep, currentFrame, totalFrames);
        this.e("ProgressState.EXPORT_PROGRESS");
    }

    public void O(ProgressState.b_2 callback) {
    }

    public ProgressState() {
        this.f = new AtomicBoolean(false);
        this.g = new AtomicBoolean(false);
        this.h = new AtomicBoolean(false);
        this.i = new s_2();
        this.j = new ThreadUtils.MainThreadRunnable() {
            public void run() {
            ProgressState.this.getClass();
            }
        };
    }

    public static interface b_2 {
    }
}
