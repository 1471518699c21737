/*
 * Builds a fixed table from bridge request paths to analytics action names once, when the class
 * loads. UsageAnalytics.recordBridgeEvent casts it to Map and looks up the request path to choose
 * which feature counter to raise.
 */
package app.ixrebex.overlay;

public abstract class FeatureActionMap {

    public static final Object FEATURE_ACTIONS;

    static {
        // Several paths share one name, for example all four dice paths count as landmark_dice, so
        // their uses add up in one counter. A POST to favorites and preset run paths are matched
        // in recordBridgeEvent instead.
        FEATURE_ACTIONS = b1.w_2.l0(new a1.d_2[]{
                new a1.d_2("jump_to", "teleport"),
                new a1.d_2("teleport", "teleport"),
                new a1.d_2("dice/roll", "landmark_dice"),
                new a1.d_2("dice/roll_world", "landmark_dice"),
                new a1.d_2("dice/roll_city", "landmark_dice"),
                new a1.d_2("dice/city", "landmark_dice"),
                new a1.d_2("walk/start", "custom_walk"),
                new a1.d_2("walk/start_custom", "manual_batch"),
                new a1.d_2("citywalk/start", "city_walk"),
                new a1.d_2("pippi/start", "pippi_home"),
                new a1.d_2("events/teleport-spot", "event_teleport"),
                new a1.d_2("events/walk-route", "event_walk"),
                new a1.d_2("events/city-walk", "event_walk"),
                new a1.d_2("favorites/add", "favorite_saved"),
                new a1.d_2("overlay/enable", "floating_window"),
                new a1.d_2("feedback/email", "feedback_opened")
        });
    }
}
