/*
 * An immutable coroutine context built as a left-nested chain, where each node holds one element
 * plus everything added before it in left. fold visits left first, so elements come out oldest
 * first. get searches from the newest element backward. minusKey rebuilds only the nodes above the
 * removed element. equals compares sizes and then looks up each element in the other context, so
 * element order doesn't affect equality.
 */
package app.util.coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

public class CombinedContext(
    private val element: CoroutineContext.Element,
    private val left: CoroutineContext,
) : CoroutineContext, Serializable {

    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {
        var current = this
        while (true) {
            // The newest element wins. The loop walks left until left is no longer a
            // CombinedContext and then asks that context directly.
            val found = current.element.get(key)
            if (found != null) return found
            val rest = current.left
            val combined = rest as? CombinedContext
            if (combined == null) return rest.get(key)
            current = combined
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherContext = other as? CombinedContext ?: return false
        if (otherContext.size() != size()) return false
        var current = this
        while (true) {
            val currentElement = current.element
            if (otherContext.get(currentElement.key) != currentElement) return false
            val rest = current.left
            val next = rest as? CombinedContext
            if (next == null) break
            current = next
        }
        // The loop stops at the innermost node, whose left holds the oldest element, and that
        // element is checked the same way.
        val last = current.left as CoroutineContext.Element
        return otherContext.get(last.key) == last
    }

    override fun hashCode(): Int =
        left.hashCode() + element.hashCode()

    private fun size(): Int {
        var current = this
        // Starts at 2 for the last node's element and its left, and each deeper CombinedContext
        // adds one. Example: a, b, c nest in two nodes, giving 3.
        var size = 2
        while (true) {
            val rest = current.left
            val combined = rest as? CombinedContext ?: return size
            size++
            current = combined
        }
    }

    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {
        // The key is in this node, so left alone is the context without it.
        if (element.get(key) != null) return left
        val newLeft = left.minusKey(key)
        return when {
            // The same instance is returned when nothing was removed, and an emptied left
            // collapses to the single element.
            newLeft === left -> this
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(element, newLeft)
        }
    }

    override fun toString(): String =
        "[" + fold("") { acc, item -> if (acc.isEmpty()) item.toString() else "$acc, $item" } + "]"

}
