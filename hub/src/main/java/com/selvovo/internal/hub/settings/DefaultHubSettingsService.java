/*
 * Stores and loads the single hub settings entity through a persistence service fetched from the
 * configuration management service. A write goes updateSettings → checkValid → clearUnwantedFields
 * → parent update, so invalid settings are rejected before anything is saved. A stored entity
 * keeps only the interval or cron value that its repeat method uses. Reads fall back to
 * createDefault when configuration is unavailable, and the parent's default path uses the same
 * values. listOptions supplies the choice lists for the instance-type field and both repeat-method
 * fields.
 */
package com.selvovo.internal.hub.settings;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.artifacts.validation.ValidationStatusBuilder;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.configuration.SingletonEntitySettingsService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.settings.HubSettings;
import com.selvovo.hub.settings.HubSettingsBuilder;
import com.selvovo.hub.settings.HubSettingsConstants;
import com.selvovo.hub.settings.HubSettingsFields;
import com.selvovo.hub.settings.HubSettingsService;

import java.text.ParseException;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.quartz.CronExpression;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DefaultHubSettingsService extends SingletonEntitySettingsService<HubSettings, HubSettingsBuilder>
		implements HubSettingsService {
	@Inject
	public DefaultHubSettingsService(ConfigurationManagementService configurationManagementService) {
		// Passes a supplier, so the null check and the persistence-service lookup run when the
		// parent invokes it, not during construction.
		super(() -> Preconditions
				.checkNotNull(configurationManagementService).getConfigurationPersistenceService(HubSettings.class));
	}

	@Override
	protected HubSettings createDefaultSettings() {
		return createDefault();
	}

	@Override
	public HubSettings retrieveSettings() {
		try {
			return super.retrieveSettings();
		} catch (ConfigurationUnavailableException e) {
			// An unavailable configuration store is logged only at trace level, and default
			// settings are returned instead of an exception reaching callers such as the element
			// handle resolver.
			LoggerFactory.getLogger(HubSettingsService.class).trace("Cannot load settings", e);
			return createDefaultSettings();
		}
	}

	@Override
	public void updateSettings(HubSettings hubSettings) {
		// Validation runs on the settings as given, before clearing, so a malformed cron is
		// rejected even when the chosen method is TIME_INTERVAL and that cron would have been
		// discarded.
		checkValid(Preconditions.checkNotNull(hubSettings, "Must provide settings"));
		super.updateSettings(clearUnwantedFields(hubSettings));
	}

	/**
	 * Works on a copy, so the caller's object is unchanged, and for each schedule clears the value
	 * that the chosen method does not use. Example: change detection on TIME_INTERVAL, saved with
	 * both an interval and a cron string, keeps only the interval. A repeat method that matches
	 * neither constant clears nothing.
	 */
	private HubSettings clearUnwantedFields(HubSettings hubSettings) {
		HubSettingsBuilder builder = hubSettings.copy();
		ValueWithLabel changeDetectionRepeatMethod = hubSettings
				.getAttributeChecked(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD);
		ValueWithLabel fullScanRepeatMethod = hubSettings
				.getAttributeChecked(HubSettingsFields.FULL_SCAN_REPEAT_METHOD);

		// if we configured with time interval, then don't save the cron value
		if (HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(changeDetectionRepeatMethod)) {
			builder.clearAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD);
		}
		// if we configured with advanced cron, then don't save the time interval value
		if (HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel()
				.equals(changeDetectionRepeatMethod)) {
			builder.clearAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL);
		}

		// Same rule for the full-scan schedule, decided independently of the change-detection
		// choice.
		if (HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(fullScanRepeatMethod)) {
			builder.clearAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD);
		}

		if (HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel().equals(fullScanRepeatMethod)) {
			builder.clearAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL);
		}
		return builder.create();
	}

	@Override
	protected HubSettingsBuilder toWorkingCopy(HubSettings settings) {
		return settings.copy();
	}

	@Override
	protected HubSettings create(HubSettingsBuilder settings) {
		return settings.create();
	}

	@Override
	protected void checkValid(HubSettings settings) {
		// The parent's checks run first. Each check below throws ValidationException on its own,
		// so cron syntax is examined only once every required field for the chosen methods is
		// present.
		super.checkValid(settings);
		validateConditionallyRequired(settings);
		validateCron(settings);
	}

	/**
	 * Collects one message for each schedule whose chosen method lacks its value, so problems with
	 * both schedules come back in a single exception. Example: full scan set to ADVANCED_WITH_CRON
	 * with no cron adds the message with the full-scan cron field's label in place of {0}.
	 */
	private void validateConditionallyRequired(HubSettings settings) {
		String warningMessage = "{0} must be specified.";
		ValidationStatusBuilder statusBuilder = ValidationStatus.builder();

		ValueWithLabel changeDetectionRepeatMethod = settings
				.getAttributeChecked(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD);
		Duration changeDetectionPollingInterval = settings
				.getAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL);
		String changeDetectionCron = settings.getAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD);
		if (HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(changeDetectionRepeatMethod)
				&& changeDetectionPollingInterval == null) {
			statusBuilder.add(warningMessage,
					HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL.getLabel());
		}
		if (HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel()
				.equals(changeDetectionRepeatMethod) && changeDetectionCron == null) {
			statusBuilder.add(warningMessage,
					HubSettingsFields.CHANGE_DETECTION_CRON_FIELD.getLabel());
		}

		ValueWithLabel fullScanRepeatMethod = settings
				.getAttributeChecked(HubSettingsFields.FULL_SCAN_REPEAT_METHOD);
		Duration fullScanPollingInterval = settings.getAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL);
		String fullScanCron = settings.getAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD);
		if (HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel().equals(fullScanRepeatMethod)
				&& fullScanPollingInterval == null) {
			statusBuilder.add(warningMessage,
					HubSettingsFields.FULL_SCAN_POLLING_INTERVAL.getLabel());
		}
		if (HubSettingsConstants.RepeatMethod.ADVANCED_WITH_CRON.toValueWithLabel().equals(fullScanRepeatMethod)
				&& fullScanCron == null) {
			statusBuilder.add(warningMessage,
					HubSettingsFields.FULL_SCAN_CRON_FIELD.getLabel());
		}

		// Throws only if the built status reports an error; otherwise the settings pass this
		// check.
		ValidationStatus status = statusBuilder.create();
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	/**
	 * Parses each cron string that is present with Quartz, whatever the repeat method is, and
	 * reports both parse failures together; absent cron fields are skipped.
	 */
	private void validateCron(HubSettings settings) {
		ValidationStatusBuilder statusBuilder = ValidationStatus.builder();
		String changeDetectionCron = settings.getAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD);
		if (changeDetectionCron != null) {
			try {
				CronExpression.validateExpression(changeDetectionCron);
			} catch (ParseException e) {
				// The exception is attached, and {0} and {1} take the expression and the parser's
				// message.
				statusBuilder.add("Invalid change detection cron expression: {0}. Message: {1}.", e, changeDetectionCron, e.getMessage());
			}
		}
		String fullScanCron = settings.getAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD);
		if (fullScanCron != null) {
			try {
				CronExpression.validateExpression(fullScanCron);
			} catch (ParseException e) {
				statusBuilder.add("Invalid full scan cron expression: {0}. Message: {1}.", e, fullScanCron, e.getMessage());
			}
		}
		ValidationStatus status = statusBuilder.create();
		if (status.isError()) {
			throw new ValidationException(status);
		}
	}

	@Override
	@Blocking
	public Options listOptions(Entity entity, Field<?> field) {
		// Options are built from every constant of the matching enum, in declaration order; both
		// repeat-method fields share the same list.
		if (HubSettingsFields.INSTANCE_TYPE.equals(field)) {
			return Options.create(
					Arrays.stream(HubSettingsConstants.InstanceType.values()).map(ValueWithLabels.ToValueWithLabel::toValueWithLabel)
							.collect(Collectors.toList()));
		} else if (HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD.equals(field) || HubSettingsFields.FULL_SCAN_REPEAT_METHOD.equals(field)) {
			return Options.create(
					Arrays.stream(HubSettingsConstants.RepeatMethod.values()).map(ValueWithLabels.ToValueWithLabel::toValueWithLabel)
							.collect(Collectors.toList()));
		} else {
			// Any other field has no option list here and is rejected.
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Builds the defaults used by createDefaultSettings and by the retrieveSettings fallback. Both
	 * schedules use TIME_INTERVAL at their default intervals with no cron set, so the result
	 * already satisfies the conditional checks. Full scans are enabled, concurrency is 10, and the
	 * instance type is production.
	 */
	public static HubSettings createDefault() {
		HubSettingsBuilder builder = new DefaultHubSettingsBuilder();
		builder.setAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD, HubSettingsConstants.RepeatMethod.TIME_INTERVAL
				.toValueWithLabel());
		builder.setAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL,
				HubSettingsConstants.DEFAULT_CHANGE_DETECTION_POLLING_INTERVAL);
		builder.setAttribute(HubSettingsFields.FULL_SCAN_DISABLED, false);
		builder.setAttribute(HubSettingsFields.FULL_SCAN_REPEAT_METHOD, HubSettingsConstants.RepeatMethod.TIME_INTERVAL
				.toValueWithLabel());
		builder.setAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL,
				HubSettingsConstants.DEFAULT_FULL_SCAN_POLLING_INTERVAL);
		builder.setAttribute(HubSettingsFields.INTEGRATION_MAXIMUM_CONCURRENCY,
				10L);
		builder.setAttribute(HubSettingsFields.INSTANCE_TYPE,
				HubSettingsConstants.InstanceType.PRODUCTION.toValueWithLabel());

		// the instance name defaults to an empty string rather than being left unset
		builder.setAttribute(HubSettingsFields.INSTANCE_NAME, "");

		return builder.create();
	}
}
