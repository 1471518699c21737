package J;

/** androidx.core's Pair with its fields under the names the app reads: a first, b second. */
public class b_2<F, S> {
	public final F a;
	public final S b;

	public b_2(F a, S b) {
		this.a = a;
		this.b = b;
	}
}
