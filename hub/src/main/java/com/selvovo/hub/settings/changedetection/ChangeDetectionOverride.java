/*
 * Value object that holds a polling override, a full scan behaviour and the full-scan-disabled
 * flag; the Lombok constructor rejects null for the first two.
 */
package com.selvovo.hub.settings.changedetection;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

@Getter
@ToString
@AllArgsConstructor
public class ChangeDetectionOverride {

	@NonNull
	private final PollingOverride pollingOverride;
	@NonNull
	private final FullScanBehaviour fullScanBehaviour;
	private final boolean fullScanDisabled;

}
