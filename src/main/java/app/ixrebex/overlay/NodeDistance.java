/*
 * Immutable pairing of a node index with a distance, with value-based equality. equals compares
 * the distance with Double.compare first, then the node. hashCode is 31 times the distance hash
 * plus the node hash.
 */
package app.ixrebex.overlay;

public final class NodeDistance {
    public final double distance;
    public final int node;

    /**
     * The constructor takes the node first and then the distance, which is the reverse of the
     * field order.
     */
    public NodeDistance(int node, double distance) {
        this.distance = distance;
        this.node = node;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NodeDistance)) {
            return false;
        }
        NodeDistance nodeDistance = (NodeDistance) other;

        if (Double.compare(this.distance, nodeDistance.distance) != 0) {
            return false;
        }

        return this.node == nodeDistance.node;
    }

    @Override
    public final int hashCode() {
        return Integer.hashCode(this.node) + ((Double.hashCode(this.distance)) * 31);
    }

    @Override
    public final String toString() {
        // The text begins with "Entry" rather than the class name, so logs show it under that
        // label.
        return "Entry(distance=" + this.distance + ", node=" + this.node + ")";
    }
}
