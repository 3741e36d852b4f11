/*
 * Read-only carrier for a set of change-detection settings: the constructor sets all five fields
 * and only getters follow, so values cannot change after construction. RestCollectionPair holds
 * one as an optional per-pair override.
 */
package com.selvovo.services.rest.model;

import lombok.NonNull;

import org.eclipse.jdt.annotation.Nullable;

public class RestChangeDetectionSettings {

	/**
	 * The level the change detection override is come from (undefined if no override)
	 */
	public enum RestChangeDetectionSettingLevel {
		INTEGRATION,
		REPOSITORY,
		GLOBAL;
	}

	@NonNull
	private RestPollingOverrideConfiguration changeDetectionPolling;

	@NonNull
	private RestPollingOverrideConfiguration fullScanPolling;

	@NonNull
	private RestFullScanBehaviour fullScanBehaviour;

	/**
	 * Boxed rather than primitive, so non-null is enforced only by the constructor's check, not by
	 * the type.
	 */
	@NonNull
	private Boolean fullScanDisabled;

	@Nullable
	private RestChangeDetectionSettingLevel settingLevel;

	public RestChangeDetectionSettings(@NonNull RestPollingOverrideConfiguration changeDetectionPolling,
			@NonNull RestPollingOverrideConfiguration fullScanPolling, @NonNull RestFullScanBehaviour fullScanBehaviour, @NonNull Boolean fullScanDisabled, @Nullable RestChangeDetectionSettingLevel settingLevel) {
		this.changeDetectionPolling = changeDetectionPolling;
		this.fullScanPolling = fullScanPolling;
		this.fullScanBehaviour = fullScanBehaviour;
		this.fullScanDisabled = fullScanDisabled;
		this.settingLevel = settingLevel;
	}

	@NonNull
	public RestPollingOverrideConfiguration getChangeDetectionPolling() {
		return changeDetectionPolling;
	}

	@NonNull
	public RestPollingOverrideConfiguration getFullScanPolling() {
		return fullScanPolling;
	}

	@NonNull
	public RestFullScanBehaviour getFullScanBehaviour() {
		return fullScanBehaviour;
	}

	@NonNull
	public Boolean getFullScanDisabled() {
		return fullScanDisabled;
	}

	@Nullable
	public RestChangeDetectionSettingLevel getSettingLevel() {
		return settingLevel;
	}

}
