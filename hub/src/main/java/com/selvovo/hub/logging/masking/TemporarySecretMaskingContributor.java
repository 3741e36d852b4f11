/*
 * Masks secrets registered at runtime, either single strings or every secret collected from an
 * entity. All of them are held in one TemporarySecretFilter, and mask reports each match of its
 * pattern.
 */
package com.selvovo.hub.logging.masking;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.internal.hub.logging.masking.TemporarySecretFilter;

import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Masking contributor for secrets specified at runtime.
 */
@Component
public class TemporarySecretMaskingContributor extends AbstractMaskingContributor {

	private final TemporarySecretFilter temporarySecretFilter;

	@Inject
	TemporarySecretMaskingContributor(TemporarySecretFilter temporarySecretFilter) {
		this.temporarySecretFilter = Preconditions.checkNotNull(temporarySecretFilter);
	}

	@Override
	public List<MaskRegion> mask(String message) {
		Preconditions.checkNotNull(message, "Must provide message");
		return maskByFilterPattern(temporarySecretFilter, message);
	}

	public void addTemporarySecrets(Entity entity) {
		// Secrets from an entity pass through collectEntitySecrets, so null and one-character
		// values are skipped. addTemporarySecret below passes its value to the filter without that
		// check.
		collectEntitySecrets(entity).forEach(temporarySecretFilter::addSecret);
	}

	public void addTemporarySecret(String value) {
		temporarySecretFilter.addSecret(value);
	}

}
