package m1;

/** kotlin.jvm.functions.Function0 under the name the app implements it by. */
public interface a_2 extends kotlin.jvm.functions.Function0, app.callbacks.NoArgAction {
}
