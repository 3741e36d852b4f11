/*
 * Registers the API key authenticator under a fixed id and display label. It binds the settings
 * schema to HpNgaApiKeyAuthenticationSchema and the sign-in work to
 * HpNgaApiKeyPerformAuthentication, so the framework knows which fields to collect and which class
 * to run for authentication.
 */
package com.selvovo.connector.hp.nga.authentication;

import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Defines the {@link AbstractAuthenticator} which binds authentication schema and {@link PerformAuthentication}.
 */
public class HpNgaApiKeyAuthenticator extends AbstractAuthenticator {

    public static final String AUTHENTICATOR_ID = "com.selvovo.connector.hp.nga.authenticator.api.key";

    public HpNgaApiKeyAuthenticator() {
        super(AUTHENTICATOR_ID, "API Key Access");
    }

    @Override
    protected void bindAuthentication(@NonNull AuthenticatorOperationBinder binder) {
        binder.bindAuthenticationSchemaTo(HpNgaApiKeyAuthenticationSchema.class);
        binder.bindAuthenticationTo(HpNgaApiKeyPerformAuthentication.class);
    }
}
