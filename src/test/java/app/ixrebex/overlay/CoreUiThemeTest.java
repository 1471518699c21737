/*
 * Checks themed dialogs by resolving theme attributes on each dialog's own context. A black theme
 * is saved before launch, so the first dialog, the update prompt, must be dark with the black
 * accent. Then white is saved, and a dialog built from the foreground activity must be light with
 * the white accent. The first check relies on launch leaving that prompt as the latest dialog.
 */
package app.ixrebex.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;

import app.ixrebex.R;
import app.ixrebex.start.Host;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Dialogs wear the theme the user chose (UiTheme.createThemedDialog, dialog theme 0x7f1201b2). */
@RunWith(RobolectricTestRunner.class)
public class CoreUiThemeTest {

    /**
     * With resolveRefs true, resolveAttribute follows references, so data holds the final colour
     * or flag. The assertTrue fails the test when the theme lacks the attribute.
     */
    private static int attr(Dialog dialog, int attr) {
        TypedValue value = new TypedValue();
        assertTrue(dialog.getContext().getTheme().resolveAttribute(attr, value, true));
        return value.data;
    }

    @Test
    public void theUpdatePromptAndOtherDialogsWearTheChosenTheme() throws Exception {
        Host host = new Host();
        Context app = RuntimeEnvironment.getApplication();
        host.grantLocation();
        host.chooseMockApp(true);
        // The name is trimmed and lower-cased before it is stored, and the stored name is
        // returned: " Black " becomes "black".
        assertEquals("black", UiTheme.saveTheme(app, " Black "));
        host.launch(host.launcherIntent());

        // The update prompt the relay stand-in's newer release brings up.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(0, attr(prompt, R.attr.isLightTheme));
        assertEquals(app.getColor(R.color.theme_black_accent), attr(prompt, R.attr.colorAccent));

        UiTheme.saveTheme(app, "white");
        Dialog light = UiTheme.createThemedDialog(host.foreground()).b();
        // A true isLightTheme resolves to a nonzero value, so the check is against 0.
        assertFalse(attr(light, R.attr.isLightTheme) == 0);
        assertEquals(app.getColor(R.color.theme_white_accent), attr(light, R.attr.colorAccent));
    }
}
