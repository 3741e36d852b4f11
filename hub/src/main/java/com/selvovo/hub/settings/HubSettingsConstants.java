/*
 * Default values and lower bounds used with the settings fields, plus two enums that convert
 * themselves into ValueWithLabel choices.
 */
package com.selvovo.hub.settings;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.concurrent.TimeUnit;

public class HubSettingsConstants {

	/**
	 * Used by HubSettingsFields as the lower bound of both the change detection interval and the
	 * full scan interval, passed as 1000 milliseconds.
	 */
	public static final Duration MINIMUM_CHANGE_DETECTION_POLLING_INTERVAL = Duration.create(1, TimeUnit.SECONDS);
	public static final Duration DEFAULT_CHANGE_DETECTION_POLLING_INTERVAL = Duration.create(1, TimeUnit.MINUTES);
	public static final Duration DEFAULT_FULL_SCAN_POLLING_INTERVAL = Duration.create(24, TimeUnit.HOURS);
	/**
	 * Falls inside the 1 to 4096 bounds of the concurrency field.
	 */
	public static final long DEFAULT_INTEGRATION_MAXIMUM_CONCURRENCY = 10;

	public enum InstanceType implements ValueWithLabels.ToValueWithLabel {
		PRODUCTION("Production"), TESTING("Testing");

		private final String label;

		private InstanceType(String label) {
			this.label = label;
		}

		@Override
		public ValueWithLabel toValueWithLabel() {
			// Only the label is passed here, whereas RepeatMethod passes a separate id and label.
			return ValueWithLabel.create(label);
		}
	}

	public enum RepeatMethod implements ValueWithLabels.ToValueWithLabel {
		/**
		 * Each id string equals its constant's name.
		 */
		TIME_INTERVAL("TIME_INTERVAL", "Time Interval"), ADVANCED_WITH_CRON("ADVANCED_WITH_CRON", "Advanced with CRON");

		private final String id;
		private final String label;

		private RepeatMethod(String id, String label) {
			this.id = id;
			this.label = label;
		}

		@Override
		public ValueWithLabel toValueWithLabel() {
			return ValueWithLabel.create(id, label);
		}

		public String getLabel() {
			return label;
		}

		public String getId() {
			return id;
		}
	}

}
