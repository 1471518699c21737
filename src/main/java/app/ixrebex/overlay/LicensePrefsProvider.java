/*
 * Opens the encrypted SharedPreferences file "ixrebex_license" for a LicenseManager, using its
 * application context and a master key with the AES256-GCM scheme.
 */
package app.ixrebex.overlay;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import app.callbacks.NoArgAction;
import kotlin.jvm.internal.Lambda;

public final class LicensePrefsProvider extends Lambda implements NoArgAction {

    public LicensePrefsProvider(LicenseManager owner) {
        super(0);
        this.owner = owner;
    }

    /**
     * Each call builds the master key and opens the store again. A GeneralSecurityException or
     * IOException is wrapped in an unchecked IllegalStateException.
     */
    @Override
    public final Object invoke() {
        var owner = this.owner;
        try {
            var masterKey = new MasterKey.Builder(owner.appContext)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            // Preference keys are encrypted with AES256-SIV, which is deterministic, so the same
            // key name always maps to the same stored entry; values use AES256-GCM.
            return EncryptedSharedPreferences.create(
                    owner.appContext,
                    "ixrebex_license",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (java.security.GeneralSecurityException | java.io.IOException e) {
            throw new IllegalStateException("Unable to open the licence store", e);
        }
    }

    public final LicenseManager owner;
}
