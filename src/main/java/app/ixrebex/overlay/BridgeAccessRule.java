/*
 * Immutable pair of an AccessRequirement and a feature name, with value equality so rules can be
 * compared or used as hash keys.
 */
package app.ixrebex.overlay;

import runtime.RuntimeChecks;

public final class BridgeAccessRule {
    public final AccessRequirement requirement;
    public final String featureName;

    public BridgeAccessRule(AccessRequirement requirement, String featureName) {
        this.requirement = requirement;
        this.featureName = featureName;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof BridgeAccessRule)) return false;
        BridgeAccessRule other = (BridgeAccessRule) obj;
        // Enum constants are singletons, so == suffices for requirement, while featureName goes
        // through RuntimeChecks.areEqual.
        return requirement == other.requirement
            && RuntimeChecks.areEqual(featureName, other.featureName);
    }

    @Override
    public final int hashCode() {
        // Combines the featureName hash plus 31 times the requirement hash, consistent with equals
        // since both fields take part.
        return featureName.hashCode()
            + requirement.hashCode() * 31;
    }

    @Override
    public final String toString() {
        return "BridgeAccessRule(requirement=" + requirement + ", featureName=" + featureName + ")";
    }
}
