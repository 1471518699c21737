/*
 * Value holding a license key, provider and optional expiry text, with a test of whether it is
 * valid at a given time in epoch milliseconds. Validity depends on the expiry: none means
 * unlimited unless the entitlement is promotional, otherwise the trimmed ISO-8601 instant must lie
 * strictly after the given time. Equality and hash code use all three fields.
 */
package app.ixrebex.overlay;

import java.time.DateTimeException;
import java.time.Instant;

import helpers.StringFormat;
import runtime.RuntimeChecks;
import text.StringEdits;
import text.StringUtils;

public final class WebsiteLicenseEntitlement {
    public final String expiresAt;
    public final String key;
    public final String provider;

    public WebsiteLicenseEntitlement(
        String key,
        String provider,
        String expiresAt
    ) {
        this.key = key;
        this.provider = provider;
        this.expiresAt = expiresAt;
    }

    public final boolean isValidAt(long timeMs) {
        Long expiresAtMs;
        String expiry = expiresAt;
        if (expiry == null) {
            // A promotional entitlement without an expiry gets 0, so it is valid only for a
            // negative timeMs; a non-promotional one gets null, valid at any time.
            expiresAtMs = isPromotional() ? 0L : null;
        } else {
            // An expiry that cannot be read counts as already expired.
            expiresAtMs = 0L;
            // Text longer than 64 characters is not parsed and keeps the 0 set above.
            if (expiry.length() <= 64) {
                try {
                    expiresAtMs = Long.valueOf(
                        Instant.parse(StringEdits.trim(expiry).toString()).toEpochMilli()
                    );
                } catch (ArithmeticException unused) {
                } catch (DateTimeException unused) {
                }
            }
        }
        // The test is strict: a timeMs equal to the parsed instant is already invalid.
        return expiresAtMs == null || timeMs < expiresAtMs.longValue();
    }

    public final boolean isPromotional() {
        String keyValue = key;
        if (keyValue != null) {
            String trimmed = StringEdits.trim(keyValue).toString();
            // A trimmed key starting with PF-EVENT- marks the entitlement promotional, whatever
            // the provider.
            if (trimmed != null && StringUtils.startsWith(trimmed, "PF-EVENT-", true)) {
                return true;
            }
        }
        // Otherwise promotional status depends only on the provider containing campaign.
        return StringUtils.contains(provider, "campaign");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WebsiteLicenseEntitlement)) {
            return false;
        }
        WebsiteLicenseEntitlement websiteLicenseEntitlement = (WebsiteLicenseEntitlement) obj;
        return RuntimeChecks.areEqual(key, websiteLicenseEntitlement.key)
            && RuntimeChecks.areEqual(provider, websiteLicenseEntitlement.provider)
            && RuntimeChecks.areEqual(expiresAt, websiteLicenseEntitlement.expiresAt);
    }

    @Override
    public final int hashCode() {
        String keyValue = key;
        // Folds the fields as (key*31 + provider)*31 + expiry, with null fields contributing 0, so
        // an all-null value hashes to 0.
        int hash = (keyValue == null ? 0 : keyValue.hashCode()) * 31;
        String providerValue = provider;
        int hash2 = hash + (providerValue == null ? 0 : providerValue.hashCode());
        String expiresAtValue = expiresAt;
        return hash2 * 31 + (expiresAtValue != null ? expiresAtValue.hashCode() : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("WebsiteLicenseEntitlement(key=");
        sb.append(key);
        sb.append(", provider=");
        sb.append(provider);
        sb.append(", expiresAt=");
        return StringFormat.append(sb, expiresAt, ")");
    }
}
