/*
 * Immutable value pairing a key string with an autoActivate flag. equals and hashCode both use
 * only these two fields, so two links with the same key and flag compare equal and hash alike, and
 * can serve as map keys or set members.
 */
package app.ixrebex.overlay;

import java.util.Objects;

public final class ActivationLink {
    public final String key;
    public final boolean autoActivate;

    public ActivationLink(String key, boolean autoActivate) {
        this.key = key;
        this.autoActivate = autoActivate;
    }

    @Override
    public String toString() {
        return "ActivationLink(key=" + this.key + ", autoActivate=" + this.autoActivate + ")";
    }

    @Override
    public int hashCode() {
        return (this.key.hashCode() * 31) + Boolean.hashCode(this.autoActivate);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ActivationLink)) {
            return false;
        }
        ActivationLink otherLink = (ActivationLink) other;
        return Objects.equals(this.key, otherLink.key) && this.autoActivate == otherLink.autoActivate;
    }
}
