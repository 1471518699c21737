/*
 * Zero-argument Lambda whose six shared instances differ only by kind, and invoke switches on that
 * kind to compute a value anew on each call. Kind 0 returns the 32-byte SHA-256 digest of a fixed
 * UTF-8 string; kinds 1, 2 and 4 each return the set of time zone ids the runtime reports, built
 * through ArrayUtils.toSet.
 */
package app.ixrebex.overlay;

import java.security.MessageDigest;
import java.util.TimeZone;

import app.callbacks.NoArgAction;
import collections.ArrayUtils;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;
import runtime.RuntimeChecks;
import kotlin.text.Charsets;

public final class LazySupplier extends Lambda implements m1.a_2 {

    public static final LazySupplier HASH_SUPPLIER = new LazySupplier(0, 0);
    public static final LazySupplier ZONE_IDS_SUPPLIER = new LazySupplier(0, 1);
    public static final LazySupplier ZONE_IDS_SUPPLIER_2 = new LazySupplier(0, 2);
    public static final LazySupplier EMPTY_SUPPLIER = new LazySupplier(0, 3);
    public static final LazySupplier ZONE_IDS_SUPPLIER_3 = new LazySupplier(0, 4);
    public static final LazySupplier EMPTY_SUPPLIER_2 = new LazySupplier(0, 5);

    /**
     * Selects the branch in invoke; the shared constants use the values 0 through 5.
     */
    public final int kind;

    public LazySupplier(int arity, int kind) {
        super(arity);
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0: {
                try {
                    byte[] bytes = "poi-key-seed-placeholder".getBytes(Charsets.UTF_8);
                    RuntimeChecks.checkValue(bytes, "getBytes(...)");
                    // getInstance can throw the checked NoSuchAlgorithmException, which the catch
                    // below passes on unchanged through rethrow.
                    return MessageDigest.getInstance("SHA-256").digest(bytes);
                } catch (Throwable thrown) {
                    // rethrow never returns; wrapping it in throw ends this branch for flow
                    // analysis without needing a return value.
                    throw rethrow(thrown);
                }
            }
            case 1: {
                // Reads the ids from TimeZone on each call; nothing is cached between invocations.
                String[] ids = TimeZone.getAvailableIDs();
                RuntimeChecks.checkValue(ids, "getAvailableIDs(...)");
                return ArrayUtils.toSet(ids);
            }
            case 2: {
                String[] ids = TimeZone.getAvailableIDs();
                RuntimeChecks.checkValue(ids, "getAvailableIDs(...)");
                return ArrayUtils.toSet(ids);
            }
            // Kind 3, kind 5 and any other value return Unit.INSTANCE.
            case 3:
                return Unit.INSTANCE;
            case 4: {
                String[] ids = TimeZone.getAvailableIDs();
                RuntimeChecks.checkValue(ids, "getAvailableIDs(...)");
                return ArrayUtils.toSet(ids);
            }
            default:
                return Unit.INSTANCE;
        }
    }

    // Lets a checked exception pass through without being declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
