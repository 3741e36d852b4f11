/*
 * Turns change detection overrides into readable change entries for configuration delta
 * descriptions. Each override is flattened into three strings, one per ChangeDetectionField: the
 * polling setup, the full scan style, and whether full scan is disabled. computeUpdateChanges
 * compares the old and new strings field by field and keeps only those that differ, while
 * computeSingleValueChanges emits every string of a single override. An absent override yields no
 * strings, so when it is compared with a present one, every field counts as changed and has null
 * on the absent side.
 */
package com.selvovo.hub.settings.changedetection;

import com.google.common.collect.ImmutableList;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.settings.HubSettingsConstants;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ChangeDetectionConfigurationDeltaDescriptionComputer {
	/**
	 * Keys for the per-field descriptions; the order of values() sets the order of update entries.
	 */
	private enum ChangeDetectionField {
		POLLING_OVERRIDE, FULL_SCAN_BEHAVIOUR, FULL_SCAN_DISABLED
	}

	public List<ConfigurationElementDeltaChangeDescription.ChangedValue> computeUpdateChanges(
			Optional<ChangeDetectionOverride> originalOverride, Optional<ChangeDetectionOverride> currentOverride) {
		Map<ChangeDetectionField, String> originalDescriptions = getChangeDetectionDescriptions(originalOverride);
		Map<ChangeDetectionField, String> currentDescriptions = getChangeDetectionDescriptions(currentOverride);

		List<ConfigurationElementDeltaChangeDescription.ChangedValue> changedValues = new ArrayList<>();
		for (ChangeDetectionField field : ChangeDetectionField.values()) {
			String original = originalDescriptions.get(field);
			String current = currentDescriptions.get(field);
			// Objects.equals treats two nulls as equal, so two absent overrides give an empty
			// list; if only the disabled flag flips from false to true, the result is one entry
			// from "Full Scan Enabled" to "Full Scan Disabled".
			if (!Objects.equals(original, current)) {
				changedValues.add(new ConfigurationElementDeltaChangeDescription.UpdatedChangedValue(original, current));
			}
		}

		return changedValues;
	}

	public List<ConfigurationElementDeltaChangeDescription.ChangedValue> computeSingleValueChanges(
			Optional<ChangeDetectionOverride> override) {
		// An absent override yields an empty immutable list rather than null.
		if (!override.isPresent()) {
			return ImmutableList.of();
		} else {
			Map<ChangeDetectionField, String> changeDetectionDescriptions = getChangeDetectionDescriptions(override);
			// Entries come in the HashMap's iteration order, which is not tied to the enum order
			// used in computeUpdateChanges.
			return changeDetectionDescriptions.values()
					.stream()
					.map(ConfigurationElementDeltaChangeDescription.SingleChangedValue::new)
					.collect(Collectors.toList());
		}
	}

	private Map<ChangeDetectionField, String> getChangeDetectionDescriptions(
			Optional<ChangeDetectionOverride> override) {
		Map<ChangeDetectionField, String> descriptionsByField = new HashMap<>();
		if (override.isPresent()) {
			descriptionsByField.put(ChangeDetectionField.POLLING_OVERRIDE,
					formatPollingOverride(override.get().getPollingOverride()));
			descriptionsByField.put(ChangeDetectionField.FULL_SCAN_BEHAVIOUR,
					formatFullScanBehaviour(override.get().getFullScanBehaviour()));
			descriptionsByField.put(ChangeDetectionField.FULL_SCAN_DISABLED,
					formatFullScanDisabled(override.get().isFullScanDisabled()));
		}
		return descriptionsByField;
	}

	private String formatPollingOverride(PollingOverride pollingOverride) {
		String changeDetectionOverride = formatChangeDetectionPollingOverride(
				pollingOverride.getChangeDetectionOverride());
		String fullScanOverride = formatFullScanPollingOverride(pollingOverride.getFullScanOverride());

		// Produces one string of the form "Change Detection Polling Override: (Time Interval: ...
		// ms), Full Scan Polling Override: (Advanced Scheduling: ...)", so a change to either
		// schedule changes the whole POLLING_OVERRIDE entry.
		return String.join(", ", changeDetectionOverride, fullScanOverride);
	}

	private String formatFullScanBehaviour(FullScanBehaviour fullScanBehaviour) {
		FullScanBehaviour.ObserveEventGenerationStrategy strategy = fullScanBehaviour.getObserveEventGenerationStrategy();
		String style;
		// Each strategy is mapped to a display label; any strategy not listed here throws
		// IllegalArgumentException.
		switch (strategy) {
		case ALWAYS:
			style = "High Fidelity";
			break;
		case AUTOMATIC:
			style = "Tasktop-Optimized";
			break;
		case NEVER:
			style = "High Performance";
			break;
		default:
			throw new IllegalArgumentException(
					MessageFormat.format("ObserveEventGenerationStrategy {0} not supported", strategy));
		}

		return MessageFormat.format("Full Scan Style: {0}", style);
	}

	private String formatFullScanDisabled(@Nullable Boolean fullScanDisabled) {
		// Null and false both read "Enabled", so a change between them produces no entry.
		return MessageFormat.format("Full Scan {0}",
				(fullScanDisabled != null && fullScanDisabled) ? "Disabled" : "Enabled");
	}

	private String formatChangeDetectionPollingOverride(PollingConfiguration pollingOverride) {
		return MessageFormat.format("Change Detection Polling Override: {0}",
				formatPollingOverrideConfiguration(pollingOverride));
	}

	private String formatFullScanPollingOverride(PollingConfiguration pollingOverride) {
		return MessageFormat.format("Full Scan Polling Override: {0}",
				formatPollingOverrideConfiguration(pollingOverride));
	}

	private String formatPollingOverrideConfiguration(PollingConfiguration pollingOverride) {
		HubSettingsConstants.RepeatMethod repeatMethod = pollingOverride.getType();
		// get() is called without a presence check, so the cron expression is expected to be set
		// for ADVANCED_WITH_CRON and the interval to be set for TIME_INTERVAL.
		switch (repeatMethod) {
		case ADVANCED_WITH_CRON:
			return MessageFormat.format("(Advanced Scheduling: {0})", pollingOverride.getCronExpression().get());
		case TIME_INTERVAL:
			return MessageFormat.format("(Time Interval: {0} ms)", pollingOverride.getPollingInterval().get());
		default:
			throw new IllegalArgumentException(MessageFormat.format("RepeatMethod {0} not supported", repeatMethod));
		}
	}
}
