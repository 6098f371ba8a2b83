/*
 * Wires three buttons to the editor library. The photo and video editors each get a fresh settings
 * list whose load source is a bundled asset URI, and the camera gets a plain photo settings list.
 * Each is started for a result under its own request code, and any returned intent is turned into
 * an ExportResult whose status and URI fill the result text view.
 */
package app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import jp.forkiz.app.R;
import ly.img.android.pesdk.PhotoEditorSettingsList;
import ly.img.android.pesdk.VideoEditorSettingsList;
import ly.img.android.pesdk.backend.model.state.LoadSettings;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.ui.activity.CameraPreviewBuilder;
import ly.img.android.pesdk.ui.activity.EditorBuilder;
import ly.img.android.pesdk.ui.activity.PhotoEditorBuilder;
import ly.img.android.pesdk.ui.activity.VideoEditorActivity;
import result.ExportResult;

/**
 * The app's start screen: opens the photo editor on the sample image, the video editor on the
 * sample video (both shipped in assets/sample) and the camera, and shows what an editor handed back.
 */
public class LauncherActivity extends AppCompatActivity {

    public static final Uri SAMPLE_IMAGE = Uri.parse("file:///android_asset/sample/sample_image.png");
    public static final Uri SAMPLE_VIDEO = Uri.parse("file:///android_asset/sample/sample_video.mp4");

    /**
     * Request codes for the three launches; onActivityResult does not tell them apart.
     */
    static final int PHOTO_EDITOR = 1;
    static final int VIDEO_EDITOR = 2;
    static final int CAMERA = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        findViewById(R.id.launcherPhotoEditor).setOnClickListener(v -> openPhotoEditor());
        findViewById(R.id.launcherVideoEditor).setOnClickListener(v -> openVideoEditor());
        findViewById(R.id.launcherCamera).setOnClickListener(v -> openCamera());
    }

    void openPhotoEditor() {
        new PhotoEditorBuilder(this)
            .withSettingsList(withSource(new PhotoEditorSettingsList(), SAMPLE_IMAGE))
            .startActivityForResult(this, PHOTO_EDITOR);
    }

    void openVideoEditor() {
        // Uses the generic builder with the video editor's activity class, where the photo editor
        // has its own builder.
        new EditorBuilder(this, VideoEditorActivity.class)
            .withSettingsList(withSource(new VideoEditorSettingsList(), SAMPLE_VIDEO))
            .startActivityForResult(this, VIDEO_EDITOR);
    }

    void openCamera() {
        CameraPreviewBuilder builder = new CameraPreviewBuilder(this);
        builder.setSettingsList(new PhotoEditorSettingsList());
        // No load source is set for the camera.
        builder.startActivityForResult(this, CAMERA);
    }

    /**
     * Sets the source on the list passed in and returns that same list, for use inline in the
     * builder chain.
     */
    private static SettingsList withSource(SettingsList settingsList, Uri source) {
        settingsList.getSettings(LoadSettings.class).setSource(source);
        return settingsList;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ExportResult result = ExportResult.fromIntent(data);
        if (result != null) {
            // The exported file is shown when there is one, else the source; if both are null,
            // String.valueOf writes null.
            Uri shown = result.getResultUri() != null ? result.getResultUri() : result.getSourceUri();
            ((TextView) findViewById(R.id.launcherResult))
                .setText(getString(R.string.launcher_result, result.getStatus().name(), String.valueOf(shown)));
        }
    }
}
