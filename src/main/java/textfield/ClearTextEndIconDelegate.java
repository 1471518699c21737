package textfield;

import com.google.android.material.textfield.TextInputLayout;

/** Material's clear-text end icon delegate (package-private there), on TextInputLayout's public members. */
public final class ClearTextEndIconDelegate {
    public final TextInputLayout textInputLayout;

    public ClearTextEndIconDelegate(TextInputLayout textInputLayout) {
        this.textInputLayout = textInputLayout;
    }

    /** Shows or hides the clear icon. */
    public void animateIcon(boolean show) {
        textInputLayout.setEndIconVisible(show);
    }
}
