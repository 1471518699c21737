package drag;

import androidx.customview.widget.ViewDragHelper;

/** androidx ViewDragHelper whose settle step defers its callbacks, as the side sheet calls it. */
public final class DragHelper {
    public final ViewDragHelper helper;

    public DragHelper(ViewDragHelper helper) {
        this.helper = helper;
    }

    /** Moves the settling view one step; false once it has arrived. */
    public boolean continueSettling() {
        return helper.continueSettling(true);
    }
}
