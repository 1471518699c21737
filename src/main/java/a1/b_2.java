package a1;

/** kotlin.NoWhenBranchMatchedException, thrown when an exhaustive when meets an unknown value. */
public final class b_2 extends kotlin.NoWhenBranchMatchedException {
}
