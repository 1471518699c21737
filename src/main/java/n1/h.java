package n1;

import kotlin.jvm.internal.Intrinsics;

/** kotlin.jvm.internal.Intrinsics members under the names the app calls. */
public final class h {
   /** areEqual */
   public static boolean a(Object first, Object second) {
      return Intrinsics.areEqual(first, second);
   }

   /** checkNotNull */
   public static void b(Object value) {
      Intrinsics.checkNotNull(value);
   }

   /** checkNotNullExpressionValue */
   public static void d(Object value, String expression) {
      Intrinsics.checkNotNullExpressionValue(value, expression);
   }

   /** checkNotNullParameter */
   public static void e(Object value, String paramName) {
      Intrinsics.checkNotNullParameter(value, paramName);
   }

   /** throwUninitializedPropertyAccessException */
   public static void h(String propertyName) {
      Intrinsics.throwUninitializedPropertyAccessException(propertyName);
   }
}
