/*
 * Keeps three constant tables that pair the same five action names with integer values, and two
 * stateless formatters: one for clock-style text and one for calendar dates.
 */
package app.ixrebex.overlay;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class ActionLimits {
    /**
     * The three tables list the same five keys in the same order and differ only in the integers
     * paired with them, so a new action name must be added to all three.
     */
    public static final Object primaryLimits = b1.w_2.l0(new a1.d_2[]{new a1.d_2("teleport", 20), new a1.d_2("dice", 30), new a1.d_2("citywalk", 3), new a1.d_2("manual_batch", 3), new a1.d_2("pippi_time", 600)});
    public static final Object secondaryLimits = b1.w_2.l0(new a1.d_2[]{new a1.d_2("teleport", 10), new a1.d_2("dice", 15), new a1.d_2("citywalk", 1), new a1.d_2("manual_batch", 0), new a1.d_2("pippi_time", 0)});
    public static final Object tertiaryLimits = b1.w_2.l0(new a1.d_2[]{new a1.d_2("teleport", 5), new a1.d_2("dice", 5), new a1.d_2("citywalk", 1), new a1.d_2("manual_batch", 1), new a1.d_2("pippi_time", 60)});

    /**
     * Clamps negatives to zero, then prints the quotient and remainder of division by 60, each at
     * least two digits wide: 125 gives "02:05", -5 gives "00:00", and 6000 gives "100:00" because
     * the width is only a minimum.
     */
    public static String formatClock(int value) {
        if (value < 0) {
            value = 0;
        }
        String format = String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(value / 60), Integer.valueOf(value % 60)}, 2));
        return format;
    }

    /**
     * The zone is fixed to Asia/Taipei whatever the device zone, so a moment at 16:30 UTC is
     * already the next calendar day in the result.
     */
    public static String formatDate(long millis) {
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        String format = simpleDateFormat.format(new Date(millis));
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(format, "format(...)");
        return format;
    }
}
