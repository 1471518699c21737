package textfield;

import android.widget.AutoCompleteTextView;
import android.widget.Checkable;

/** Material's dropdown-menu end icon delegate (package-private there): the menu's text view and arrow icon. */
public final class DropdownMenuEndIconDelegate {
    public final AutoCompleteTextView autoCompleteTextView;
    public final Checkable endIcon;
    public boolean dropdownPopupDirty;

    public DropdownMenuEndIconDelegate(AutoCompleteTextView autoCompleteTextView, Checkable endIcon) {
        this.autoCompleteTextView = autoCompleteTextView;
        this.endIcon = endIcon;
    }

    /** Turns the arrow to match whether the popup shows. */
    public void setEndIconChecked(boolean checked) {
        endIcon.setChecked(checked);
    }
}
