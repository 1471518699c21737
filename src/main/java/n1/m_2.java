package n1;

import java.io.Serializable;

/** kotlin.jvm.internal.Ref.LongRef: a long a closure can change, held in a. */
public final class m_2 implements Serializable {
   public long a;
}
