/*
 * Blocks configuration saves until the string encryptor reports that it is initialized, as a
 * ConfigurationChangePrecondition.
 */
package com.selvovo.internal.hub.security;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.spi.ConfigurationChangePrecondition;
import com.selvovo.hub.security.StringEncryptorState;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class SecurityInitializationPrecondition implements ConfigurationChangePrecondition {

    private final StringEncryptorState encryptorState;

    @Inject
    SecurityInitializationPrecondition(StringEncryptorState encryptorState) {
        this.encryptorState = Preconditions.checkNotNull(encryptorState);
    }

    @Override
    public void test() {
        // Returns normally when the state is initialized. Otherwise checkState throws
        // IllegalStateException with this message.
        Preconditions.checkState(encryptorState.isInitialized(), "Security must be initialized to save configuration");
    }
}
