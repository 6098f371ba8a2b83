package resources;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

import app.license.DrawableIds;

/**
 * Loads drawable resources (bitmaps, XML and vector drawables) in the theme of a context; a missing
 * resource gives the fallback drawable.
 */
public final class DrawableLoader {
  private DrawableLoader() {
  }

  public static Drawable loadDrawable(Context context, int resourceId) {
    try {
      return AppCompatResources.getDrawable(context, resourceId);
    } catch (Resources.NotFoundException e) {
      return AppCompatResources.getDrawable(context, DrawableIds.fallbackDrawable);
    }
  }
}
