package app.ixrebex.overlay

/** Google Play Billing. Not used in this build: purchase and restore answer unpaid (MainActivityProvider, MainActivityCallbackOne). */
interface PlayBillingManager

/** The billing manager of this build, which sells nothing through Google Play. */
class DefaultPlayBillingManager : PlayBillingManager
