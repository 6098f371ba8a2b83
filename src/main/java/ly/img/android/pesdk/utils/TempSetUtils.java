package ly.img.android.pesdk.utils;

import android.net.Uri;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;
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
     * Writes the Base64 encoded bytes into a temp file.
     *
     * @return the temp uri of the file, or null when the bytes can't be written.
     */
    public static Uri fromBase64(String base64) {
        File file = null;
        try {
            String tag = UUID.randomUUID().toString();
            file = File.createTempFile("tempset", null);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(Base64.decode(base64, Base64.DEFAULT));
            }
            files.put(tag, file);
            return Uri.parse(SCHEME + "://" + tag);
        } catch (IOException | IllegalArgumentException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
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
