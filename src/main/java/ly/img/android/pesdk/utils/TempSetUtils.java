package ly.img.android.pesdk.utils;

import android.net.Uri;

import java.io.File;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Temporary files that are handed on between editor sessions under a tag (uri "tempset://tag").
 * A SettingsList that is parcelled collects the tags its settings write ({@link #setCollector}),
 * and frees their files when it is released ({@link #releaseAll}).
 */
public final class TempSetUtils {
    private static final String SCHEME = "tempset";
    private static final ConcurrentHashMap<String, File> files = new ConcurrentHashMap<>();
    private static volatile Set<String> collector = null;

    private TempSetUtils() {
    }

    public static void setCollector(Set<String> tags) {
        collector = tags;
    }

    /**
     * Deletes the files of the tags.
     */
    public static void releaseAll(Collection<?> tags) {
        for (Object tag : tags) {
            File file = files.remove(String.valueOf(tag));
            if (file != null) {
                file.delete();
            }
        }
    }

    /**
     * Called for a uri that is written to a parcel: the tag of a temp uri goes to the collector.
     */
    public static Uri toParcelUri(Uri uri) {
        Set<String> tags = collector;
        if (uri != null && tags != null && SCHEME.equals(uri.getScheme())) {
            tags.add(uri.getHost());
        }
        return uri;
    }

    public static Uri fromParcelUri(Uri uri) {
        return uri;
    }

    /**
     * @return the file uri behind a temp uri, else the uri itself.
     */
    public static Uri resolveUri(Uri uri) {
        if (uri != null && SCHEME.equals(uri.getScheme())) {
            File file = files.get(uri.getHost());
            if (file != null) {
                return Uri.fromFile(file);
            }
        }
        return uri;
    }
}
