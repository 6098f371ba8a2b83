/*
 * Shows a label while something is exported or loaded and hides itself otherwise. The constructor
 * inflates the layout into this view, keeps its label and, outside the layout editor, registers
 * the view with the StateHandler of its context. showStateText picks the label text and visibility
 * from a ProgressState, and showProgressText replaces the label with a percentage during export.
 */
package ly.img.android.pesdk.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import res.Layouts;
import res.ResourceIds;
import res.Strings;

import ly.img.android.pesdk.backend.model.state.ProgressState;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.abstracts.StateRelativeLayout;
import ly.img.android.pesdk.ui.activity.ImgLyActivity;

/**
 * This Widget shows the current export or loading state.
 */
public class ProgressView extends StateRelativeLayout {

    private Resources resources = getResources();
    private TextView label;

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = ImgLyActivity.inflaterFor(getContext()).inflate(Layouts.PROGRESS_VIEW, this);
        label = (TextView) view.findViewById(ResourceIds.LABEL);
        bindStateHandler();
    }

    protected void bindStateHandler() {
        try {
            if (false) {
                throw (StateHandler.StateHandlerException) null;
            }
            if (!isInEditMode()) {
                StateHandler.getStateHandler(getContext()).register(this);
            }
        } catch (StateHandler.StateHandlerException stateHandlerException) {
            // A registration failure is rethrown unchecked, so the constructor itself fails.
            throw new RuntimeException(stateHandlerException);
        }
    }

    protected void showProgressText(ProgressState newProgressState) {
        if (newProgressState.isExporting()) {
            // Keeps one decimal by truncating: progress 0.12345 becomes 123.45, then 123, then
            // 12.3, and "12.3%" is passed as the format argument.
            final float progress = (int)(newProgressState.getProgress() * 1000) / 10f;
            String format = resources.getString(Strings.PROGRESS_PERCENT, progress + "%");
            label.setText(format);
        }
    }

    protected void showStateText(ProgressState newProgressState) {

        boolean isProgressExporting = newProgressState.isExporting();
        boolean isProgressLoading   = newProgressState.isLoading();

        // Exporting takes precedence when both flags are set; with neither set, the view is
        // removed from layout with GONE.
        if (isProgressExporting) {
            label.setText(Strings.EXPORTING);
            setVisibility(VISIBLE);
        } else if (isProgressLoading) {
            label.setText(Strings.LOADING);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
