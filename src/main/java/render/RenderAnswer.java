package render;

import android.graphics.Bitmap;

import ly.img.android.opengl.textures.GlTexture;

/** The result of a render: a texture (or a bitmap read from it) and whether it is complete. */
public class RenderAnswer {
    public enum Type {
        None,
        Texture,
        Bitmap
    }

    private GlTexture texture;
    private Bitmap bitmap;
    private boolean done = true;

    public Type getType() {
        if (texture != null) return Type.Texture;
        if (bitmap != null) return Type.Bitmap;
        return Type.None;
    }

    public GlTexture getTexture() {
        return texture;
    }

    public void setTexture(GlTexture texture) {
        this.texture = texture;
        this.bitmap = null;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.texture = null;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    public void set(RenderAnswer other) {
        texture = other.texture;
        bitmap = other.bitmap;
        done = other.done;
    }

    public void clear() {
        texture = null;
        bitmap = null;
        done = true;
    }

    /** Answers are kept by their result; recycling the result frees them. */
    public void recycle() {
    }
}
