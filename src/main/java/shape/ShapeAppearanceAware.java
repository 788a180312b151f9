package shape;

import androidx.annotation.NonNull;

/** Interface used to let Views or other classes know about ShapeAppearance changes. */
public interface ShapeAppearanceAware {

    /** Notify listener a new ShapeAppearance has been set. */
    void setShapeAppearanceModel(@NonNull ShapeAppearanceModel shapeAppearanceModel);
}
