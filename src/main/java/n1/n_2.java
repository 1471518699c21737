package n1;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.ObjectRef: a value a closure can change, held in a (element in Kotlin). */
public final class n_2<T> implements Serializable {
   public T a;

   public T getElement() {
      return a;
   }

   public void setElement(T value) {
      a = value;
   }
}
