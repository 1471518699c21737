/*
 * Routes a dialog button click to the owner it was built with, choosing the action by kind.
 * Because the dialog and which arguments are ignored, every button this listener is attached to
 * does the same thing.
 */
package app.ixrebex.overlay;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * kind fixes the owner's type: 0 an UpdateManager, 1 an ActivityFinishAction, otherwise a Function0.
 * A mismatch throws ClassCastException on click.
 */
public final class ClickHandler implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object owner;

  public ClickHandler(Object owner, int kind) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (this.kind) {
      case 0:
        UpdateManager updater = (UpdateManager) this.owner;
        // A null UpdateManager owner fails here, before finish is reached.
        Intrinsics.checkNotNullParameter(updater, "this$0");
        updater.activity.finish();
        break;
      case 1:
        ((ActivityFinishAction) this.owner).invoke();
        break;
      default:
        ((Function0) (Lambda) this.owner).invoke();
        break;
    }
  }

  /**
   * Fixing kind at 2 sends every click from this constructor to the default branch.
   */
  public ClickHandler(Function0 action) {
    this.kind = 2;
    this.owner = (Lambda) action;
  }
}
