/*
 * Drives a side sheet to a target state. Each call records the newest target, and one settle step
 * is scheduled on the next animation frame.
 */
package sidesheet;

import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.sidesheet.SideSheetBehavior;

import app.ixrebex.carousel.TaskRunnable;

/** Material SideSheetBehavior's settling tracker: posts the settle step (TaskRunnable 2) once a frame. */
public final class SettlingTracker {
    public final View sheet;
    public final SideSheetBehavior<View> behavior;
    public int targetState;
    public boolean settlingPosted;

    public SettlingTracker(View sheet) {
        this.sheet = sheet;
        // from() requires the sheet's CoordinatorLayout params to carry a SideSheetBehavior, and
        // throws otherwise.
        this.behavior = SideSheetBehavior.from(sheet);
    }

    public void continueSettlingToState(int state) {
        targetState = state;
        // While settlingPosted stays true, further calls only replace targetState, so the pending
        // step reads the latest target.
        if (!settlingPosted) {
            ViewCompat.postOnAnimation(sheet, new TaskRunnable(this, 2));
            settlingPosted = true;
        }
    }
}
