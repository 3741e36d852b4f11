package com.selvovo.internal.hub.security;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.hub.security.StringEncryptor;
import com.selvovo.hub.security.exceptions.EncryptorException;
import com.selvovo.hub.security.settings.SecuritySettings;

import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

/**
 * Security settings of part 019: master-password encryption with the settings' salt, the stable
 * encryptor used for exports, and the per-thread encryptor override.
 */
class StableStringEncryptionTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own newly generated salt.
     */
    private final SecuritySettings settings = new SecuritySettings(null, SecuritySettingsSalt.generateSalt());

    @Test
    void stableEncryptorRoundTripsAndRepeatsItsCiphertext() {
        StringEncryptor secure = new SpringStringEncryptor(settings, "master-pw");
        StableStringEncryptor stable = new StableStringEncryptor(secure);

        String first = stable.encrypt("s3cret");
        assertThat(first).isNotEqualTo("s3cret");
        // The same plaintext gives the same ciphertext, and a different plaintext differs.
        assertThat(stable.encrypt("s3cret")).isEqualTo(first);
        assertThat(stable.encrypt("other")).isNotEqualTo(first);
        // the underlying encryptor salts each call, yet both forms decrypt with it
        assertThat(secure.encrypt("s3cret")).isNotEqualTo(secure.encrypt("s3cret"));
        assertThat(secure.decrypt(first)).isEqualTo("s3cret");
        assertThat(stable.decrypt(secure.encrypt("s3cret"))).isEqualTo("s3cret");
    }

    @Test
    void ciphertextIsRefusedUnderAnotherPasswordOrSalt() {
        String cipher = new SpringStringEncryptor(settings, "master-pw").encrypt("s3cret");

        // A wrong password or another salt in the settings both fail as EncryptorException.
        assertThatThrownBy(() -> new SpringStringEncryptor(settings, "wrong-pw").decrypt(cipher))
                .isInstanceOf(EncryptorException.class);
        SecuritySettings otherSalt = new SecuritySettings(null, SecuritySettingsSalt.generateSalt());
        assertThatThrownBy(() -> new SpringStringEncryptor(otherSalt, "master-pw").decrypt(cipher))
                .isInstanceOf(EncryptorException.class);
    }

    @Test
    void tooShortCiphertextIsRefusedAsEncryptorFailure() {
        // A two-character input must surface as EncryptorException and not as any other exception
        // type.
        assertThatThrownBy(() -> new SpringStringEncryptor(settings, "master-pw").decrypt("ab"))
                .isInstanceOf(EncryptorException.class);
    }

    @Test
    void encryptorProviderRefusesUntilInitializedAndOverridesOnlyTheCallingThread() throws Exception {
        DefaultStringEncryptorProvider provider = new DefaultStringEncryptorProvider();
        assertThat(provider.isInitialized()).isFalse();
        // getEncryptor throws until setEncryptor has been called.
        assertThatThrownBy(provider::getEncryptor).hasMessageContaining("Security is not initialized");

        StringEncryptor global = new SpringStringEncryptor(settings, "master-pw");
        provider.setEncryptor(global);
        StableStringEncryptor stable = new StableStringEncryptor(provider.getEncryptor());
        // The override is per thread: a pool thread still gets the global encryptor.
        provider.overrideForCurrentThread(stable);
        try {
            assertThat(provider.getEncryptor()).isSameAs(stable);
            assertThat(CompletableFuture.supplyAsync(provider::getEncryptor).get()).isSameAs(global);
        } finally {
            // Cleared in finally so the override cannot leak into later work on this thread.
            provider.clearThreadOverride();
        }
        assertThat(provider.getEncryptor()).isSameAs(global);
    }
}
