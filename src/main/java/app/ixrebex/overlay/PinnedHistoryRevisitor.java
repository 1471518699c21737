/*
 * One-argument function that casts its argument to G1.c_2 and passes it to revisitPinnedHistory on
 * the bound object this.b, which must be an OverlayService. A null argument fails the Kotlin null
 * check and throws before the service is called.
 */
package app.ixrebex.overlay;

import app.ixrebex.OverlayService;

public final class PinnedHistoryRevisitor extends n1.g_2 implements kotlin.jvm.functions.Function1 {
    public PinnedHistoryRevisitor(int arity, Object receiver, Class ownerClass, String name, String signature) {
        super(arity, receiver, ownerClass, name, signature);
    }

    @Override // Function1
    public final Object invoke(Object p0) {
        G1.c_2 entry = (G1.c_2) p0;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(entry, "p0");
        ((OverlayService) this.b).revisitPinnedHistory(entry);
        return kotlin.Unit.INSTANCE;
    }
}
