package sequences;

import kotlin.sequences.Sequence;

/** kotlin.sequences.Sequence: values produced one at a time by its iterator. */
public interface LazySequence<T> extends Sequence<T> {
}
