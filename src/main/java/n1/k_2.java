package n1;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.BooleanRef: a boolean a closure can change, held in a. */
public final class k_2 implements Serializable {
   public boolean a;
}
