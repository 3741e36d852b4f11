/*
 * Holds the current secrets used to build the masking pattern. Replacing them through setSecrets
 * hands every secret that is no longer present to the temporary secret contributor. Each change
 * rebuilds the filter pattern under the base class lock.
 */
package com.selvovo.internal.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.selvovo.hub.logging.masking.TemporarySecretMaskingContributor;

import java.util.HashSet;
import java.util.Set;

/**
 * A filter for the current secrets. Secrets that are dropped when new secrets are set are handed over to the
 * temporary secret masking contributor.
 */
public class SecretFilter extends AbstractSecretFilter {

    private final TemporarySecretMaskingContributor temporarySecretMaskingContributor;

    private final Set<String> secrets = new HashSet<>();

    public SecretFilter(TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
        super();
        this.temporarySecretMaskingContributor = Preconditions.checkNotNull(temporarySecretMaskingContributor);
    }

    @Override
    protected void putSecret(String secret) {
        secrets.add(secret);
    }

    @Override
    protected Set<String> getSecrets() {
        // Returns the live set, which the base class reads under its lock when it rebuilds the
        // pattern.
        return secrets;
    }

    public void setSecrets(Set<String> secrets) {
        modifySecrets(() -> {
            // Sets.difference is a live view, so forEach must consume it before clear() empties
            // this.secrets, or no old secret would be handed over.
            Set<String> oldSecrets = Sets.difference(this.secrets, secrets);
            oldSecrets.forEach(temporarySecretMaskingContributor::addTemporarySecret);
            this.secrets.clear();
            this.secrets.addAll(secrets);
        });
    }
}
