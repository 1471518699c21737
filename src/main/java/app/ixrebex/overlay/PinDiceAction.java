/*
 * Callback taking a Boolean: on true it pins a dice shortcut on the overlay, and on false it does
 * nothing. The label comes from name, then tag, then the label_dice string. The icon comes from
 * the service's tag icon lookup when a tag is set, otherwise from a fixed string. The PinnedDice
 * is pinned before the panel is hidden.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;
import app.ixrebex.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PinDiceAction extends Lambda implements Function1 {
    public final String name;
    public final String pinId;
    public final OverlayService service;
    public final String tag;

    public PinDiceAction(OverlayService service, String name, String tag, String pinId) {
        super(1);
        this.name = name;
        this.tag = tag;
        this.service = service;
        this.pinId = pinId;
    }

    @Override
    public final Object invoke(Object obj) {
        // The argument is unboxed directly, so a null or non-Boolean argument throws instead of
        // being treated as false.
        if (((Boolean) obj).booleanValue()) {
            // Falls back to the tag, then to the generic dice label
            String label = this.name;
            if (label == null) {
                if (this.tag == null) {
                    label = this.service.getString(R.string.label_dice);
                    Intrinsics.checkNotNullExpressionValue(label, "getString(...)");
                } else {
                    label = this.tag;
                }
            }
            // For example, with name null and tag "x", the label is "x" and the icon is
            // resolveTagIcon(pinId, "x", fixed string). With no tag, the fixed icon is used and
            // resolveTagIcon is not called.
            String icon = this.tag != null ? this.service.resolveTagIcon(this.pinId, this.tag, "\ud83c\udff7\ufe0f") : "\ud83c\udfb2";
            PinnedDice pinnedDice = new PinnedDice(this.pinId, this.tag, icon, label);
            this.service.pinDice(pinnedDice);
            this.service.hidePanel();
        }
        return Unit.INSTANCE;
    }
}
