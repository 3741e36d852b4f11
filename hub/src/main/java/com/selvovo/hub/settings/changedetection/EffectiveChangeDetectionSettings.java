/*
 * Bundles change detection polling, full scan polling, full scan behaviour, the disabled flag and
 * a SettingLevel; Lombok generates getters, an all-args constructor and a builder with toBuilder,
 * and rejects null for the non-primitive fields.
 */
package com.selvovo.hub.settings.changedetection;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;

@Getter
@AllArgsConstructor
@Builder(toBuilder = true)
public class EffectiveChangeDetectionSettings {

	@NonNull
	private final PollingConfiguration changeDetectionPolling;
	@NonNull
	private final PollingConfiguration fullScanPolling;
	@NonNull
	private final FullScanBehaviour fullScanBehaviour;
	private final boolean fullScanDisabled;
	@NonNull
	private final SettingLevel settingLevel;

	public enum SettingLevel {
		INTEGRATION, REPOSITORY, GLOBAL
	}
}
