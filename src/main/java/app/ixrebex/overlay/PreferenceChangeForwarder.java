/*
 * Binds an OverlayService and a View so each preference change is forwarded, with the preferences
 * and key, to the static OverlayService.handlePreferenceChanged. SharedPreferences keeps its
 * listeners weakly, so the registering code must hold a reference to this object.
 */
package app.ixrebex.overlay;

import android.content.SharedPreferences;
import android.view.View;

import app.ixrebex.OverlayService;

public final class PreferenceChangeForwarder implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final OverlayService service;
    public final View view;

    public PreferenceChangeForwarder(OverlayService service, View view) {
        this.service = service;
        this.view = view;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        OverlayService.handlePreferenceChanged(service, view, preferences, key);
    }
}
