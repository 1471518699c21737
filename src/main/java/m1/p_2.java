package m1;

/** kotlin.jvm.functions.Function2 whose method the app names e; invoke hands on to it. */
public interface p_2 extends kotlin.jvm.functions.Function2 {
   Object e(Object first, Object second);

   @Override
   default Object invoke(Object first, Object second) {
      return e(first, second);
   }
}
