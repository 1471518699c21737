package core;

/** kotlin.Pair with its fields under the names the app reads: a first, b second. */
public final class Pair<A, B> {
	public final A a;
	public final B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}
}
