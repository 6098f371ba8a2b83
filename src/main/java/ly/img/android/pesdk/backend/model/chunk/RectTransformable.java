package ly.img.android.pesdk.backend.model.chunk;

/** A shape that can be mapped through a {@link TransformMatrix} in place. */
public interface RectTransformable {
    Object transform(TransformMatrix matrix);
}
