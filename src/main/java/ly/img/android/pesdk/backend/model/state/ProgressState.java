/*
 * Tracks export and loading with two atomic flags and holds one ExportProgress value that both
 * share. Each start or finish method flips its flag with compareAndSet and dispatches its
 * ProgressState event only when the flip succeeds, so a repeated call in the same state fires
 * nothing. Both finish methods reset the shared progress. updateExportProgress stores the new
 * numbers before dispatching EXPORT_PROGRESS.
 */
package ly.img.android.pesdk.backend.model.state;

import java.util.concurrent.atomic.AtomicBoolean;

import ly.img.android.pesdk.backend.model.state.manager.ImglyState;
import ly.img.android.pesdk.utils.ThreadUtils;
import ly.img.android.pesdk.utils.ExportProgress;

public class ProgressState extends ImglyState {
    private AtomicBoolean exporting;
    private AtomicBoolean loading;
    private AtomicBoolean h;
    private ExportProgress exportProgress;
    private ThreadUtils.MainThreadRunnable j;

    /**
     * Reads the shared ExportProgress, so after either finishExport or finishLoading it returns
     * the reset value.
     */
    public float getProgress() {
        return this.exportProgress.getProgress();
    }

    public boolean isExporting() {
        return this.exporting.get();
    }

    public boolean isLoading() {
        return this.loading.get();
    }

    public synchronized void finishExport() {
        // compareAndSet makes a second finish call a no-op, so EXPORT_FINISH fires at most once
        // per start and the progress is reset only then.
        if(this.exporting.compareAndSet(true, false)) {
            this.dispatchEvent("ProgressState.EXPORT_FINISH");
            this.exportProgress.reset();
        }
    }

    public void startExport() {
        // Only the false-to-true transition dispatches EXPORT_START; for start, start, finish the
        // listeners see EXPORT_START once and EXPORT_FINISH once.
        if(this.exporting.compareAndSet(false, true)) {
            this.dispatchEvent("ProgressState.EXPORT_START");
        }
    }

    public void finishLoading() {
        // Works like finishExport, but it also resets exportProgress, the same object export uses,
        // so a loading finish during an export clears the export numbers too.
        if(this.loading.compareAndSet(true, false)) {
            this.dispatchEvent("ProgressState.LOADING_FINISH");
            this.exportProgress.reset();
        }
    }

    public void startLoading() {
        if(this.loading.compareAndSet(false, true)) {
            this.dispatchEvent("ProgressState.LOADING_START");
        }
    }

    /**
     * Widens the int frame counts to long.
     */
    public void updateExportProgress(int currentStep, int currentFrame, int totalFrames) {
        this.updateExportProgress(currentStep, (long) currentFrame, (long) totalFrames);
    }

    public void updateExportProgress(int currentStep, long currentFrame, long totalFrames) {
        // Progress is stored before EXPORT_PROGRESS fires, so listeners reading getProgress() see the new
        // value.
        this.exportProgress.set(currentStep, currentFrame, totalFrames);
        this.dispatchEvent("ProgressState.EXPORT_PROGRESS");
    }

    public void O(ProgressState.b_2 callback) {
    }

    public ProgressState() {
        // Both flags start false, so the first start call of each kind always dispatches, and a
        // finish call before any start does nothing.
        this.exporting = new AtomicBoolean(false);
        this.loading = new AtomicBoolean(false);
        this.h = new AtomicBoolean(false);
        this.exportProgress = new ExportProgress();
        this.j = new ThreadUtils.MainThreadRunnable() {
            public void run() {
            ProgressState.this.getClass();
            }
        };
    }

    public static interface b_2 {
    }
}
