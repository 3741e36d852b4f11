/*
 * Base class for contributors that mask secrets taken from an entity. Subclasses supply the secret
 * strings, and updateFilter pushes them into a SecretFilter built around the temporary-secret
 * contributor. mask then reports every match of that filter's pattern in a message.
 */
package com.selvovo.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.internal.hub.logging.masking.SecretFilter;

import java.util.List;
import java.util.Set;

/**
 * {@link MaskingContributor} that discovers secrets relative to an artifacts {@link Entity}.
 */
public abstract class AbstractEntityMaskingContributor<T extends Entity> extends AbstractMaskingContributor {
	private final SecretFilter secretFilter;

	protected AbstractEntityMaskingContributor(TemporarySecretMaskingContributor temporarySecretMaskingContributor) {
		this.secretFilter = new SecretFilter(Preconditions.checkNotNull(temporarySecretMaskingContributor));
	}

	@Override
	public List<MaskRegion> mask(String message) {
		Preconditions.checkNotNull(message, "Must provide message");
		return maskByFilterPattern(secretFilter, message);
	}

	/**
	 * Pulls the current secrets from the subclass into the filter; call it whenever those secrets
	 * change.
	 */
	public void updateFilter() {
		secretFilter.setSecrets(getSecrets());
	}

	protected abstract Set<String> getSecrets();

}
