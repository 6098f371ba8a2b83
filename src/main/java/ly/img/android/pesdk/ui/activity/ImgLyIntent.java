package ly.img.android.pesdk.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Parcel;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ly.img.android.pesdk.backend.model.state.manager.SettingsList;

/**
 * The Intent that starts an editor activity: its target activity, the settings list of the
 * session and, for a result sent as a broadcast, the source and output info.
 */
public class ImgLyIntent {

    private static final String SETTINGS_LIST = "SETTINGS_LIST";
    private static final String SOURCE_INFO = "SOURCE_INFO";
    private static final String OUTPUT_INFO = "OUTPUT_INFO";

    @NonNull
    protected final Intent intent;

    public ImgLyIntent(@NonNull Activity activity, @NonNull Class<? extends Activity> activityClass) {
        intent = new Intent(activity, activityClass);
    }

    /**
     * An intent read from the parcel, or an empty one for a null parcel.
     */
    protected ImgLyIntent(@Nullable Parcel in) {
        intent = in != null ? Intent.CREATOR.createFromParcel(in) : new Intent();
    }

    private ImgLyIntent(@NonNull Intent intent) {
        this.intent = intent;
    }

    @NonNull
    public static ImgLyIntent fromIntent(@Nullable Intent intent) {
        return new ImgLyIntent(intent != null ? intent : new Intent());
    }

    public void setSettingsList(@NonNull SettingsList settingsList) {
        intent.putExtra(SETTINGS_LIST, settingsList);
    }

    @Nullable
    @SuppressWarnings("deprecation")
    public SettingsList getSettingsList() {
        intent.setExtrasClassLoader(SettingsList.class.getClassLoader());
        if (Build.VERSION.SDK_INT >= 33) {
            return intent.getParcelableExtra(SETTINGS_LIST, SettingsList.class);
        }
        return intent.getParcelableExtra(SETTINGS_LIST);
    }

    @Nullable
    public String getSourceInfo() {
        return intent.getStringExtra(SOURCE_INFO);
    }

    @Nullable
    public String getOutputInfo() {
        return intent.getStringExtra(OUTPUT_INFO);
    }

    @NonNull
    public Intent getIntent() {
        return intent;
    }

    public void startActivityForResult(@NonNull Activity activity, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The activity that asks for something on behalf of an editor, e.g. for permissions.
     */
    public static class Builder {
        private final Activity activity;

        public Builder(@NonNull Activity activity) {
            this.activity = activity;
        }

        @NonNull
        public Activity getActivity() {
            return activity;
        }
    }
}
