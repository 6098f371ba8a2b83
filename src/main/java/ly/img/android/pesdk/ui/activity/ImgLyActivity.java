/*
 * Base editor activity. It owns the StateHandler, the themed inflaters and context wrapper, and
 * the callbacks waiting for activity results. initStateHandler builds the handler lazily from the
 * first available source: the instance retained across a configuration change, the settings dump
 * saved in the bundle, or the launching intent's settings list. onCreate installs the HTTP cache
 * and plain inflaters, setTheme swaps in themed ones, and onDestroy releases them only when the
 * activity is finishing. The static helpers let any Context reach these objects when it is an
 * ImgLyContext and otherwise fall back to a plain LayoutInflater.
 */
package ly.img.android.pesdk.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import app.license.AppContextHolder;
import app.license.ProductType;
import ly.img.android.pesdk.backend.decoder.ImageSource;
import ly.img.android.pesdk.backend.model.state.AssetConfig;
import ly.img.android.pesdk.backend.model.state.manager.SettingsList;
import ly.img.android.pesdk.backend.model.state.manager.StateHandler;
import ly.img.android.pesdk.backend.views.EditorPreview;
import ly.img.android.pesdk.ui.model.state.UiConfigTheme;
import ly.img.android.pesdk.utils.ThreadUtils;

public abstract class ImgLyActivity extends AppCompatActivity implements ImgLyContext {

    /**
     * Size in megabytes, read by installHttpCache at each onCreate. The default of 12 gives 12 ×
     * 1024 × 1024 = 12,582,912 bytes.
     */
    public static int httpCacheSizeMb = 12;
    /**
     * onSaveInstanceState writes the settings dump under this key and initStateHandler reads it
     * back, so the two must stay equal.
     */
    private static String SETTINGS_LIST_KEY = "settingsList";
    private LayoutInflater inflater;
    private inflation.ViewInflater layoutHelper;
    private ImgLyContextWrapper contextWrapper;
    /**
     * Source of request codes for launchForResult, used only inside tasks posted to the main
     * thread.
     */
    private int requestCounter = 0;
    /**
     * Maps a request code to its callback until onActivityResult removes it. The whole map is
     * cleared when the activity finishes.
     */
    private final HashMap<Integer, ActivityResultCallback> activityResultCallbacks = new HashMap<>();
    private ImgLyIntent intent = null;
    private EditorPreview editorPreview;

    private StateHandler stateHandler = null;

    protected String sourceInfo = null;
    protected String outputInfo = null;
    /**
     * Fair lock that serializes initStateHandler, so concurrent first calls to getStateHandler
     * create only one handler.
     */
    private Lock stateLock = new ReentrantLock(true);

    /**
     * An ImgLyContext picks its own inflater for the theme; any other context is wrapped in a
     * ContextThemeWrapper for that theme.
     */
    public static LayoutInflater inflaterWithTheme(Context context, int themeRes) {
        if (context instanceof ImgLyContext) {
            ImgLyContext ctx = (ImgLyContext) context;
            return ctx.getInflaterByTheme(themeRes);
        }
        return LayoutInflater.from(new ContextThemeWrapper(context, themeRes));
    }

    public static LayoutInflater inflaterFor(Context context) {
        if (context instanceof ImgLyContext) {
            ImgLyContext ctx = (ImgLyContext) context;
            return ctx.getImgLyInflater();
        }
        return LayoutInflater.from(context);
    }

    /**
     * Throws IllegalArgumentException for a non-ImgLyContext. Asking for theme 0 returns the
     * context's shared wrapper rather than a new one.
     */
    public static ImgLyContextWrapper contextWrapperOf(Context context) {
        if (!(context instanceof ImgLyContext)) {
            throw new IllegalArgumentException("Context needs to be an ImgLyContext");
        }

        return ((ImgLyContext) context).getContextWrapper(0);
    }

    public interface ActivityResultCallback {
        void onResult(int resultCode, Intent data);
    }

    @Override
    public AssetConfig getAssetConfig() {
        return getStateHandler().getStateModel(AssetConfig.class);
    }

    @Override
    public Intent getIntent() {
        return super.getIntent();
    }

    /**
     * Passes a null bundle, so a lazy creation here can only use the retained instance or the
     * intent's settings.
     */
    @Override
    public StateHandler getStateHandler() {
        if (stateHandler == null) {
            initStateHandler(null);
        }
        return stateHandler;
    }

    @Override
    public LayoutInflater getImgLyInflater() {
        return inflater;
    }

    @Override
    public ImgLyContextWrapper getContextWrapper(int themeResId) {
        // Theme 0 returns the shared wrapper. Any other theme gets a new wrapper on each call.
        if (themeResId == 0) {
            return contextWrapper;
        } else {
            return new ImgLyContextWrapper(this, themeResId);
        }
    }

    /**
     * Depth-first search in child order that returns the first EditorPreview found, or null if the
     * subtree has none.
     */
    public EditorPreview findEditorPreview(ViewGroup parentViewGroup) {
        for (int i = 0; i < parentViewGroup.getChildCount(); i++) {
            View childAt = parentViewGroup.getChildAt(i);
            if (childAt instanceof EditorPreview) {
                return (EditorPreview) childAt;
            } else if (childAt instanceof ViewGroup) {
                EditorPreview foundPreview = findEditorPreview((ViewGroup) childAt);
                if (foundPreview != null) {
                    return foundPreview;
                }
            }
        }

        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Removing the entry means each callback runs at most once. An unknown request code is
        // only logged.
        final ActivityResultCallback callback = activityResultCallbacks.remove(requestCode);

        if (callback != null) {
            // The callback runs as a worker-thread background task, off the main thread.
            ThreadUtils.getWorker().addTask(new ThreadUtils.BackgroundTask("onActivityResult") {
                @Override
                public void run() {
                    callback.onResult(resultCode, data);
                }
            });
        } else {
            Log.e("IMGLY", "OnActivityResult callback is null");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installed before the inflaters and the intent are touched. A failure only prints a
        // trace.
        installHttpCache();

        inflater = LayoutInflater.from(this);
        layoutHelper = new inflation.ViewInflater(this);
        contextWrapper = new ImgLyContextWrapper(this, 0);

        sourceInfo = getImgLyIntent().getSourceInfo();
        outputInfo = getImgLyIntent().getOutputInfo();

        // GL render is acquired only on a fresh start. On a configuration change the retained
        // handler keeps it, and onDestroy releases it only when the activity is finishing, so
        // acquire and release stay paired.
        if (getLastCustomNonConfigurationInstance() == null) {
            ThreadUtils.acquireGlRender();
        }
    }

    @Override
    protected void onDestroy() {
        // Replaces the activity-based wrapper that setTheme gave ImageSource with one built on the
        // application context, using the theme still held by the state.
        UiConfigTheme config = stateHandler.getStateModel(UiConfigTheme.class);
        int themeId = config.getTheme();
        ImageSource.setContextThemeWrapper(new ContextThemeWrapper(AppContextHolder.getAppContext(), themeId));

        // Only a real finish tears things down. On a configuration change the retained handler, GL
        // render and cache stay in place.
        if (this.isFinishing()) {
            EditorPreview editorPreview = getEditorPreview();
            if (editorPreview != null) {
                editorPreview.releasePreview();
            }
            flushHttpCache();
            ThreadUtils.saveReleaseGlRender();
            activityResultCallbacks.clear();
            intent = null;
            stateHandler = null;
            contextWrapper = null;
            inflater = null;
            layoutHelper = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EditorPreview editorPreview = getEditorPreview();
        if (editorPreview != null) {
            editorPreview.pausePreview();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EditorPreview editorPreview = getEditorPreview();
        if (editorPreview != null) {
            editorPreview.resumePreview();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The handler is prepared and handed to the next instance, where initStateHandler picks it
        // up through getLastCustomNonConfigurationInstance.
        stateHandler.prepareForRetain();
        return stateHandler;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The dump is skipped on a configuration change because the retained instance already
        // carries the state.
        if (!isChangingConfigurations()) {
            outState.putParcelable(SETTINGS_LIST_KEY, getStateHandler().createSettingsListDump());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Registering and launching happen in a posted main-thread task, so the counter and the map
     * are only changed on that thread.
     */
    public void launchForResult(final Intent intent, final ActivityResultCallback callback) {
        ThreadUtils.runOnMainThread(new ThreadUtils.ThreadTask() {

            @Override
            public void run() {
                // Post-increment hands out codes 0, 1, 2 and so on. The callback is stored before
                // the launch so the result can always find it.
                int requestCode = requestCounter++;
                activityResultCallbacks.put(requestCode, callback);
                startActivityForResult(intent, requestCode);
            }
        });
    }

    public EditorPreview getEditorPreview() {
        if (editorPreview == null) {
            // Searched from the root view once and cached. A null result is not cached, so the
            // search repeats on the next call.
            editorPreview = findEditorPreview((ViewGroup) getWindow().getDecorView().getRootView());
        }
        return editorPreview;
    }

    public ImgLyIntent getImgLyIntent() {
        // The intent is parsed once on first use and reused until it is cleared in onDestroy.
        return intent != null ? intent : (intent = ImgLyIntent.fromIntent(super.getIntent()));
    }

    @Override
    public void setTheme(int resid) {
        super.setTheme(resid);

        // Each call replaces the inflater, layout helper and shared wrapper with ones for the new
        // theme, so later calls to getImgLyInflater and getContextWrapper(0) follow the latest
        // theme.
        inflater = LayoutInflater.from(new ImgLyContextWrapper(this, resid));
        layoutHelper = new inflation.ViewInflater(new ImgLyContextWrapper(this, resid));
        contextWrapper = new ImgLyContextWrapper(this, resid);
        ImageSource.setContextThemeWrapper(new ImgLyContextWrapper(this, resid));
    }

    /**
     * Null makes initStateHandler use the StateHandler constructor without a product type.
     * Subclasses return their ProductType instead.
     */
    protected ProductType getEditorType() {
        return null;
    }

    @Override
    public LayoutInflater getInflaterByTheme(int theme) {
        if (theme == 0) {
            return inflater;
        } else {
            return LayoutInflater.from(new ImgLyContextWrapper(this, theme));
        }
    }

    @Override
    public ImgLyActivity getActivity() {
        return this;
    }

    /**
     * Context themed with a given resource. Every ImgLyContext call is forwarded to the activity
     * held through a WeakReference, so the wrapper does not keep the activity reachable by itself.
     */
    public static class ImgLyContextWrapper extends ContextThemeWrapper implements ImgLyContext {

        private final WeakReference<ImgLyActivity> activityRef;

        public ImgLyContextWrapper(ImgLyActivity base, int themeRes) {
            super(base, themeRes);
            activityRef = new WeakReference<>(base);
        }

        @Override
        public AssetConfig getAssetConfig() {
            return activityRef.get().getAssetConfig();
        }

        @Override
        public ImgLyActivity getActivity() {
            return activityRef.get();
        }

        @Override
        public StateHandler getStateHandler() {
            return activityRef.get().getStateHandler();
        }

        @Override
        public LayoutInflater getImgLyInflater() {
            // Reads the activity's inflater field directly, which is the same value
            // getImgLyInflater returns.
            return activityRef.get().inflater;
        }

        @Override
        public ImgLyContextWrapper getContextWrapper(int themeResId) {
            return activityRef.get().getContextWrapper(themeResId);
        }

        @Override
        public LayoutInflater getInflaterByTheme(int theme) {
            return activityRef.get().getInflaterByTheme(theme);
        }
    }

    /**
     * Prefers the external cache directory and falls back to the internal one when the external
     * one is null or missing. The cache lives in an "http" subfolder. On IOException the trace is
     * printed and no cache is installed.
     */
    protected void installHttpCache() {
        try {
            // Try to get External Cache dir
            File cacheDir = AppContextHolder.getAppContext().getExternalCacheDir();

            if (cacheDir == null || !cacheDir.exists()) {
                // fallback
                cacheDir = AppContextHolder.getAppContext().getCacheDir();
            }

            // Install the http response cache
            File httpCacheDir = new File(cacheDir, "http");
            // The product is computed in int arithmetic before it is widened to long, so sizes of
            // 2048 MB or more wrap around.
            long httpCacheSize = httpCacheSizeMb * 1024 * 1024;
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when this call assigned the handler, and false when one already existed.
     * The whole check-and-create sequence runs under stateLock.
     */
    public boolean initStateHandler(Bundle savedInstanceState) {
        boolean isNewState = false;
        stateLock.lock();
        if (stateHandler == null) {
            isNewState = true;
            // Present only after a configuration change, in which case the bundle and the intent
            // are ignored.
            StateHandler handler = (StateHandler) getLastCustomNonConfigurationInstance();
            if (handler == null) {
                SettingsList settingsList = null;
                if (savedInstanceState != null) {
                    settingsList = savedInstanceState.getParcelable(SETTINGS_LIST_KEY);
                }
                if (settingsList != null) {
                    handler = new StateHandler(this, settingsList);
                }
                // Reached when there is no retained handler and no usable dump in the bundle. The
                // settings list then comes from the launching intent.
                if (handler == null) {
                    ImgLyIntent intent = getImgLyIntent();
                    settingsList = intent.getSettingsList();
                    ProductType editorType = getEditorType();
                    if (editorType == null) {
                        handler = new StateHandler(this, settingsList);
                    } else {
                        handler = new StateHandler(this, editorType, settingsList);
                    }
                }
                // Releases whichever settings list was used, the bundle's or the intent's, once
                // the handler has been built from it. This is skipped when a retained handler is
                // reused.
                settingsList.release();
            }
            // Binding also runs for a retained handler, so it points at the new activity instance
            // rather than the destroyed one.
            handler.bindActivity(this);
            stateHandler = handler;
        }
        stateLock.unlock();
        return isNewState;
    }

    protected void flushHttpCache() {
        // Does nothing when no cache was installed.
        final HttpResponseCache httpCache = HttpResponseCache.getInstalled();
        if (httpCache != null) {
            httpCache.flush();
        }
    }
}
