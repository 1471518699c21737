/*
 * Handles clicks for two unrelated controls, chosen by kind, which each constructor fixes. Kind 0
 * fills a PopupMenu with the option strings and passes the choice to a ThemeMenuListener built
 * from the same views. Any other kind reads the route name, rejects it if blank, and otherwise
 * hands the save to RouteSaveTask on a new thread. The Object fields are shared slots that hold
 * different types per kind, and onClick casts them back.
 */
package app.ixrebex.overlay;

import android.app.AlertDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.callbacks.NoArgAction;
import app.ixrebex.IxrebexBridge;
import app.util.json.JsonRecord;
import kotlin.text.StringsKt;

public final class DialogClickListener implements View.OnClickListener {
    // 0 opens the option menu, 1 saves the route name
    public final int kind;
    /**
     * Holds the name field for kind 1 and the IdleOverlay for kind 0; each constructor fills every
     * slot with a different type, so a field must be read only in the branch matching kind or the
     * cast fails.
     */
    public final Object owner;
    public final Object anchor;
    public final TextView label;
    public final Object target;
    public final Object values;
    public final KeyEvent.Callback host;
    public final Object container;

    /**
     * The dialog goes in host, which works because AlertDialog implements KeyEvent.Callback, and
     * the save button goes in label.
     */
    public DialogClickListener(json.JsonObject route, AlertDialog dialog, Context context, Button saveButton, EditText nameField, IxrebexBridge bridge, NoArgAction onSaved) {
        kind = 1;
        this.owner = nameField;
        this.anchor = context;
        this.label = saveButton;
        this.target = route;
        this.values = bridge;
        this.host = dialog;
        this.container = onSaved;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                {
                    IdleOverlay panel = (IdleOverlay) this.owner;
                    TextView anchorView = (TextView) this.anchor;
                    String[] options = (String[]) this.values;
                    OverlayView choiceHost = (OverlayView) this.host;
                    LinearLayout row = (LinearLayout) this.container;
                    TextView labelView = this.label;
                    TextView valueView = (TextView) this.target;
                    PopupMenu menu = new PopupMenu(panel.service, anchorView);
                    int index = 0;
                    for (String option : options) {
                        // Item id and order both equal the option's index, so the listener can map
                        // a picked item back into options.
                        menu.getMenu().add(0, index, index, option);
                        index++;
                    }
                    menu.setOnMenuItemClickListener(new ThemeMenuListener(row, anchorView, labelView, valueView, choiceHost, panel, options));
                    menu.show();
                    return;
                }
            default:
                {
                    EditText nameField = (EditText) this.owner;
                    Context context = (Context) this.anchor;
                    json.JsonObject route = (json.JsonObject) this.target;
                    IxrebexBridge bridge = (IxrebexBridge) this.values;
                    NoArgAction onSaved = (NoArgAction) this.container;
                    // Example: "  Home " becomes "Home", while a name of only spaces becomes empty
                    // and is rejected with the field error below.
                    String name = StringsKt.trim(nameField.getText().toString()).toString();
                    if (name.length() == 0) {
                        nameField.setError(context.getString(2131821144));
                    } else {
                        Button saveButton = (Button) this.label;
                        // Disabled before the thread starts so further taps do not start a second
                        // save.
                        saveButton.setEnabled(false);
                        route.put(name, "name");
                        new Thread(new RouteSaveTask(route, (AlertDialog) this.host, context, saveButton, nameField, bridge, onSaved), "route-save").start();
                    }
                    return;
                }
        }
    }

    public DialogClickListener(LinearLayout row, TextView anchorView, TextView labelView, TextView valueView, OverlayView choiceHost, IdleOverlay panel, String[] options) {
        kind = 0;
        this.owner = panel;
        this.anchor = anchorView;
        this.values = options;
        this.host = choiceHost;
        this.container = row;
        this.label = labelView;
        this.target = valueView;
    }
}
