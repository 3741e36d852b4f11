/*
 * Per-repository settings: whether search-based collections are on, an optional concurrency cap,
 * an optional date the connection was disabled, an optional change-detection override, and the
 * user and cloud-host rate limits. Lombok generates the getters, a builder whose build method is
 * create(), and toBuilder for changed copies. Both the id and the label are the repository
 * handle's id, and the reference declares that the settings are deleted along with their
 * repository.
 */
package com.selvovo.hub.repository;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.configuration.annotations.Id;
import com.selvovo.hub.configuration.annotations.Label;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.change.EntityAction;
import com.selvovo.hub.settings.changedetection.ChangeDetectionOverride;

import java.time.Instant;
import java.util.Optional;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import org.eclipse.jdt.annotation.Nullable;

@Getter
@Builder(toBuilder = true, buildMethodName = "create")
@ToString
public class RepositorySettings {
	@NonNull
	private final ArtifactRepositoryHandle repositoryHandle;

	private final boolean searchBasedCollectionsEnabled;
	@Nullable
	private final Integer maximumConcurrency;
	@Nullable
	private final Instant connectionDisabledDate;
	@Nullable
	private final ChangeDetectionOverride changeDetectionOverride;

	@Builder.Default
	private final RepositorySettingsRateLimit userRateLimit = new RepositorySettingsRateLimit(
			RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_STYLE,
			RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_INTERVAL);
	@Builder.Default
	private final RepositorySettingsRateLimit cloudHostRateLimit = new RepositorySettingsRateLimit(
			RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_STYLE,
			RepositorySettingsRateLimit.DEFAULT_RATE_LIMITING_INTERVAL);

	@Id
	@Label
	public String getId() {
		return repositoryHandle.getId();
	}

	@References(target = ArtifactRepository.class, targetDeleteConsequence = EntityAction.DELETE)
	public ArtifactRepositoryHandle getRepositoryHandle() {
		return repositoryHandle;
	}

	/**
	 * These hand-written getters replace Lombok's for the nullable fields and return them as
	 * Optional.
	 */
	public Optional<Integer> getMaximumConcurrency() {
		return Optional.ofNullable(maximumConcurrency);
	}

	public Optional<Instant> getConnectionDisabledDate() {
		return Optional.ofNullable(connectionDisabledDate);
	}

	public Optional<ChangeDetectionOverride> getChangeDetectionOverride() {
		return Optional.ofNullable(changeDetectionOverride);
	}

	/**
	 * Reports problems instead of throwing. A null maximumConcurrency is not checked, while a
	 * value of 0 adds the error. The errors from both rate limits are merged into the same status.
	 */
	public ValidationStatus validate() {
		ValidationStatus status = new ValidationStatus();
		if (maximumConcurrency != null && maximumConcurrency < 1) {
			status.addError("Maximum concurrency must be >= 1.");
		}

		status.merge(userRateLimit.validate());
		status.merge(cloudHostRateLimit.validate());
		return status;
	}
}
