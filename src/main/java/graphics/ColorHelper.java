package graphics;

/** androidx.core ColorUtils' per-thread scratch array. */
public final class ColorHelper {
    public static final ThreadLocal<double[]> tempArray = new ThreadLocal<>();
}
