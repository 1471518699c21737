/*
 * Pairs a numeric coordinate value with the CoordinateAxis it was tagged with, compared and hashed
 * by value.
 */
package app.ixrebex.overlay;

public final class CoordinateToken {
    public final double value;
    public final CoordinateAxis axis;

    public CoordinateToken(double value, CoordinateAxis axis) {
        this.value = value;
        this.axis = axis;
    }

    /**
     * Double.compare is used instead of ==, so NaN equals NaN and 0.0 differs from -0.0, which
     * keeps equals consistent with Double.hashCode.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof CoordinateToken)) {
            return false;
        }
        CoordinateToken coordinateToken = (CoordinateToken)object;
        if (Double.compare(this.value, coordinateToken.value) != 0) {
            return false;
        }
        return this.axis == coordinateToken.axis;
    }

    /**
     * The value hash is multiplied by 31 and the axis hash is added, with a null axis contributing
     * 0.
     */
    @Override
    public int hashCode() {
        int result = Double.hashCode(this.value) * 0x1F;
        CoordinateAxis coordinateAxis = this.axis;
        return result + (coordinateAxis == null ? 0 : coordinateAxis.hashCode());
    }

    @Override
    public String toString() {
        return "CoordinateToken(value=" + this.value + ", axis=" + this.axis + ")";
    }
}
