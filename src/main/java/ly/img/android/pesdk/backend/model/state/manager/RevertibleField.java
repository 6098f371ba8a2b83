package ly.img.android.pesdk.backend.model.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import ly.img.android.pesdk.backend.model.constant.RevertStrategy;

/**
 * Marks a field of an {@link ImglySettings} subclass that undo/redo saves and restores.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface RevertibleField {
    RevertStrategy strategy() default RevertStrategy.PRIMITIVE;
}
