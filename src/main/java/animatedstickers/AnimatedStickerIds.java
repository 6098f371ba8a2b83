/*
 * Gives the twelve animated sticker drawables short camelCase names in the animatedstickers
 * package; each field holds the id of its R.drawable entry.
 */
package animatedstickers;

import jp.forkiz.app.R;

/** Resource ids that the code reads through this name; each points at its R entry. */
public final class AnimatedStickerIds {
    public static final int camera = R.drawable.imgly_sticker_animated_camera;
    public static final int clouds = R.drawable.imgly_sticker_animated_clouds;
    public static final int coffee = R.drawable.imgly_sticker_animated_coffee;
    public static final int fire = R.drawable.imgly_sticker_animated_fire;
    public static final int flower = R.drawable.imgly_sticker_animated_flower;
    public static final int gift = R.drawable.imgly_sticker_animated_gift;
    public static final int heart = R.drawable.imgly_sticker_animated_heart;
    /**
     * Multi-word names join the drawable's underscored words in camelCase: movieClap points at the
     * drawable ending movie_clap, thumbsUp at the one ending thumbs_up.
     */
    public static final int movieClap = R.drawable.imgly_sticker_animated_movie_clap;
    public static final int rainbow = R.drawable.imgly_sticker_animated_rainbow;
    public static final int stars = R.drawable.imgly_sticker_animated_stars;
    public static final int sun = R.drawable.imgly_sticker_animated_sun;
    public static final int thumbsUp = R.drawable.imgly_sticker_animated_thumbs_up;

    /**
     * Private so no instance is made.
     */
    private AnimatedStickerIds() {
    }
}
