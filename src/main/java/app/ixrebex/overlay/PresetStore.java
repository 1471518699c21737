/*
 * Keeps the preset list as one serialized string under a single preferences key. loadPresets
 * either builds and stores the built-in entries when nothing is stored yet, or parses the stored
 * string back into a G1.a_2. savePresets replaces the whole stored value with the list's string
 * form, so callers must load, change and save the full list rather than single entries.
 */
package app.ixrebex.overlay;

import android.content.Context;
import android.content.SharedPreferences;

/** SharedPreferences-backed, versioned-on-disk list of presets. Seeds six built-in presets on first read. */
public final class PresetStore {
  /**
   * All presets live under this one key; changing it makes loadPresets find nothing stored and
   * seed the built-ins again.
   */
  private static final String KEY = "presets_v1";
  private final SharedPreferences prefs;

  public PresetStore(Context context) {
    // Uses the application context so the store holds no reference to whatever Activity was passed
    // in.
    this.prefs = context.getApplicationContext().getSharedPreferences("ixrebex_presets", Context.MODE_PRIVATE);
  }

  public G1.a_2 loadPresets() {
    String stored = prefs.getString(KEY, null);
    // Only a missing key seeds the built-ins; a value that is present but cannot be parsed goes to
    // the catch below instead.
    if (stored == null) {
      G1.a_2 builtins = new G1.a_2();

      // Each built-in below is given the literals id, name, icon, kind, builtin and ts, plus a
      // nested G1.c_2 under params holding kind-specific settings, such as group and same_tz for
      // dice, city and speed for walk, or action for walk_control.
      G1.c_2 diceSame = new G1.c_2();
      diceSame.v("builtin_dice_same_tz", "id");
      diceSame.v("骰同時區地標", "name");
      diceSame.v("🎲", "icon");
      diceSame.v("dice", "kind");
      G1.c_2 diceSameParams = new G1.c_2();
      diceSameParams.v("postcard", "group");
      diceSameParams.w("same_tz", true);
      diceSame.v(diceSameParams, "params");
      diceSame.w("builtin", true);
      // ts is read separately for each preset, so entries seeded in one call can differ by a few
      // milliseconds.
      diceSame.v(System.currentTimeMillis(), "ts");
      builtins.l(diceSame);

      G1.c_2 walkTaipei = new G1.c_2();
      walkTaipei.v("builtin_walk_taipei", "id");
      walkTaipei.v("台北全城散步", "name");
      walkTaipei.v("🚶", "icon");
      walkTaipei.v("walk", "kind");
      G1.c_2 walkTaipeiParams = new G1.c_2();
      walkTaipeiParams.v("taipei", "city");
      walkTaipeiParams.v(2.5, "speed");
      walkTaipei.v(walkTaipeiParams, "params");
      walkTaipei.w("builtin", true);
      walkTaipei.v(System.currentTimeMillis(), "ts");
      builtins.l(walkTaipei);

      G1.c_2 eventTaipei = new G1.c_2();
      eventTaipei.v("builtin_event_taipei_60", "id");
      eventTaipei.v("\uD83C\uDF89 活動 60 分（台北）", "name");
      eventTaipei.v("\uD83C\uDF89", "icon");
      eventTaipei.v("event", "kind");
      G1.c_2 eventTaipeiParams = new G1.c_2();
      eventTaipeiParams.v("taipei", "city");
      eventTaipeiParams.v(60, "duration_min");
      eventTaipeiParams.v(1.4, "speed");
      eventTaipeiParams.w("loop", true);
      eventTaipei.v(eventTaipeiParams, "params");
      eventTaipei.w("builtin", true);
      eventTaipei.v(System.currentTimeMillis(), "ts");
      builtins.l(eventTaipei);

      G1.c_2 walkPause = new G1.c_2();
      walkPause.v("builtin_walk_toggle_pause", "id");
      walkPause.v("暫停 / 繼續散步", "name");
      walkPause.v("\u23f8", "icon");
      walkPause.v("walk_control", "kind");
      G1.c_2 walkPauseParams = new G1.c_2();
      walkPauseParams.v("toggle_pause", "action");
      walkPause.v(walkPauseParams, "params");
      walkPause.w("builtin", true);
      walkPause.v(System.currentTimeMillis(), "ts");
      builtins.l(walkPause);

      G1.c_2 nightMix = new G1.c_2();
      nightMix.v("builtin_postcard_night", "id");
      nightMix.v("\uD83C\uDF03 骰夜景", "name");
      nightMix.v("\uD83C\uDF03", "icon");
      nightMix.v("dice", "kind");
      G1.c_2 nightMixParams = new G1.c_2();
      nightMixParams.v("postcard", "group");
      nightMixParams.v("night_view", "tag");
      nightMixParams.w("same_tz", true);
      nightMix.v(nightMixParams, "params");
      nightMix.w("builtin", true);
      nightMix.v(System.currentTimeMillis(), "ts");
      builtins.l(nightMix);

      G1.c_2 stopWalking = new G1.c_2();
      stopWalking.v("builtin_walk_stop", "id");
      stopWalking.v("停止散步", "name");
      stopWalking.v("\u23f9", "icon");
      stopWalking.v("walk_control", "kind");
      G1.c_2 stopWalkingParams = new G1.c_2();
      stopWalkingParams.v("stop", "action");
      stopWalking.v(stopWalkingParams, "params");
      stopWalking.w("builtin", true);
      stopWalking.v(System.currentTimeMillis(), "ts");
      builtins.l(stopWalking);

      // Persisting the seeded list means later loads parse it instead of rebuilding it; apply
      // writes asynchronously, so the returned list is usable before the write completes.
      prefs.edit().putString(KEY, builtins.toString()).apply();
      return builtins;
    }
    try {
      return new G1.a_2(stored);
    } catch (Throwable ignored) {
      return new G1.a_2();
    }
  }

  public void savePresets(G1.a_2 presets) {
    // Overwrites the entire stored list, so any entry left out of presets, a built-in included, is
    // gone after this call.
    prefs.edit().putString(KEY, presets.toString()).apply();
  }
}
