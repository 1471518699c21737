package a1;

/** kotlin.Function, the marker interface of every Kotlin function type. */
public interface a_2 extends kotlin.Function {
}
