package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.hub.security.StringEncryptor;
import com.selvovo.hub.security.StringEncryptorProvider;
import com.selvovo.hub.security.StringEncryptorState;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicReference;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Implements both {@link StringEncryptorProvider} and {@link StringEncryptorState}.
 */
@Component
public class DefaultStringEncryptorProvider implements StringEncryptorProvider, StringEncryptorState {

    /**
     * AtomicReference makes a swap done by one thread visible to all other threads.
     */
    private final AtomicReference<StringEncryptor> encryptor = new AtomicReference<>();
    /**
     * Per thread, so an override installed by a callWith method affects only the calling thread;
     * it stays until it is cleared.
     */
    private final ThreadLocal<StringEncryptor> overridenEncryptor = new ThreadLocal<>();

    @Override
    public boolean isInitialized() {
        return getEffectiveEncryptor() != null;
    }

    @Override
    public StringEncryptor getEncryptor() {
        return Preconditions.checkNotNull(getEffectiveEncryptor(), "Security is not initialized");
    }

    /**
     * Returns only the shared encryptor and ignores overrides, for saving and restoring around a
     * swap.
     */
    Optional<StringEncryptor> encryptor() {
        return Optional.ofNullable(encryptor.get());
    }

    void setEncryptor(StringEncryptor encryptor) {
        Preconditions.checkNotNull(encryptor);
        this.encryptor.set(encryptor);
    }

    void clearEncryptor() {
        encryptor.set(null);
    }

    void overrideForCurrentThread(@NonNull StringEncryptor encryptor) {
        overridenEncryptor.set(encryptor);
    }

    void clearThreadOverride() {
        overridenEncryptor.set(null);
    }

    Optional<StringEncryptor> getOverridenEncryptor() {
        return Optional.ofNullable(overridenEncryptor.get());
    }

    @Nullable
    private StringEncryptor getEffectiveEncryptor() {
        // The thread override wins over the shared encryptor; null only when neither is set, which
        // is what isInitialized and getEncryptor test.
        return overridenEncryptor.get() != null ? overridenEncryptor.get() : encryptor.get();
    }
}
