package render;

import ly.img.android.opengl.textures.GlTexture;
import ly.img.android.pesdk.backend.model.chunk.ObjectPool;

/** A pooled {@link RenderResult}; operations fill it with their texture. */
public class PooledRenderResult implements RenderResult {
    private static final ObjectPool<PooledRenderResult> pool = new ObjectPool<>(100, PooledRenderResult::new);

    private final RenderAnswer answer = new RenderAnswer();
    private boolean recycled = false;

    public static PooledRenderResult obtain() {
        PooledRenderResult result = pool.obtain();
        result.recycled = false;
        result.answer.clear();
        return result;
    }

    @Override
    public RenderAnswer getAnswer() {
        return answer;
    }

    public void setTexture(GlTexture texture) {
        answer.setTexture(texture);
    }

    public void setDone(boolean done) {
        answer.setDone(done);
    }

    public void set(RenderResult other) {
        answer.set(other.getAnswer());
    }

    public boolean isEmpty() {
        return answer.getType() == RenderAnswer.Type.None;
    }

    @Override
    public void recycle() {
        if (recycled) return;
        recycled = true;
        pool.recycle(this);
    }
}
