package app.license;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.RectF;

import java.lang.ref.WeakReference;

/**
 * The application context, its resources and the activity in front, for code that has no context
 * at hand. The app's Application fills it before any other class loads, and follows the activities.
 */
public final class AppContextHolder {

    public static Context context;
    public static Resources resources;

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private AppContextHolder() {}

    public static void setContext(final Context appContext) {
        context = appContext;
        resources = appContext.getResources();
    }

    public static void setActivity(final Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context;
    }

    public static Context context() {
        return context;
    }

    public static Resources getResources() {
        return resources;
    }

    public static Resources getAppResources() {
        return resources;
    }

    public static Resources getAppResource() {
        return resources;
    }

    /** The activity that was created or resumed last and is not destroyed, or null. */
    public static Activity activity() {
        return currentActivity.get();
    }

    public static Object getSystemService(final String name) {
        return context.getSystemService(name);
    }

    /** Clears the rect, moved by (x, y), of the bitmap to transparent and returns the bitmap. */
    public static Bitmap drawIntoBitmap(final Bitmap bitmap, final RectF rect, final float x, final float y) {
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(x, y);
        canvas.clipRect(rect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        return bitmap;
    }
}
