package m1;

/** kotlin.jvm.functions.Function1 under the name the app implements it by. */
public interface l_2 extends kotlin.jvm.functions.Function1 {
}
