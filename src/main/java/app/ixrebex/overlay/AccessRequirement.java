/*
 * Two levels of access a feature can demand: full trial or subscription, or subscription only.
 */
package app.ixrebex.overlay;

public enum AccessRequirement {
    FULL_TRIAL_OR_SUBSCRIPTION,
    SUBSCRIPTION_ONLY;

    AccessRequirement() {}
}
