/*
 * Logs configuration creates, updates and deletes for auditing. Creates and updates are diffed
 * through ConfigurationChangeDifferenceComputer and formatted into one indented message per
 * change, while deletes log only type and label. Every message goes to
 * ConfigurationAuditingLoggerService. Each public call runs inside logSafely, so a failure while
 * building an entry is logged as an error instead of reaching the caller.
 */
package com.selvovo.internal.hub.configuration.auditing;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationExportService;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.executor.CheckedExecutor;

import java.text.MessageFormat;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ConfigurationChangeLoggingService {
	/**
	 * {0} and {2} both receive the property name, and {1} and {3} the old and new JSON values, for
	 * example 80 before and 8080 after for "port".
	 */
	private final static String UPDATE_MESSAGE = "\n\t property \"{0}\" before the change: {1}" +
			"\n\t property \"{2}\" after the change: {3}";
	private final static String ADD_MESSAGE = "\n\t added property \"{0}\": {1}";
	private final static String REMOVE_MESSAGE = "\n\t removed property \"{0}\": {1}";
	
	private final ConfigurationTypeService configurationTypeService;
	private final ConfigurationChangeDifferenceComputer differenceComputer;
	private final ConfigurationExportService exportService;
	private final LabelProvider labelProvider;
	private final ConfigurationAuditingLoggerService loggerService;
	
	@Inject
	public ConfigurationChangeLoggingService(
			ConfigurationTypeService configurationTypeService,
			ConfigurationChangeDifferenceComputer differenceComputer,
			ConfigurationExportService exportService,
			LabelProvider labelProvider,
			ConfigurationAuditingLoggerService loggerService) {
		
		this.configurationTypeService = Preconditions.checkNotNull(configurationTypeService);
		this.differenceComputer = Preconditions.checkNotNull(differenceComputer);
		this.exportService = Preconditions.checkNotNull(exportService);
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
		this.loggerService = Preconditions.checkNotNull(loggerService);
	}

	public void logCreated(Object element) {
		// A null original makes every property of the new element appear as added.
		logSafely(() -> logUpdated(null, element, "Created"));
	}
	
	public void logDeleted(Object element) {
		logSafely(() -> {
			String typeAndLabel = formatTypeAndLabel(element);
			loggerService.logChange(
					MessageFormat.format("\n\tDeleted {0}", 
							typeAndLabel));
		});
		
	}

	public void logUpdated(
			Object originalElement, Object updatedElement) {
		
		// Nothing is logged when both versions serialize to the same properties.
		logSafely(() -> logUpdated(originalElement, updatedElement, "Updated"));
	}

	/**
	 * Catches any Exception, including checked ones the runnable may throw, and turns it into an
	 * error entry.
	 */
	private void logSafely(CheckedExecutor.ThrowingRunnable logMessage) {
		try {
			logMessage.run();
		} catch(Exception e) {
			logError(e);
		}
	}

	private void logUpdated(@Nullable Object originalElement, Object updatedElement, String actionPerformed) {
		try {
			ConfigurationChangeDifferenceComputer.ConfigurationDifference difference = differenceComputer.getDifference(originalElement, updatedElement);
			if(difference.hasDifferences()) {
				logDifference(updatedElement, actionPerformed, difference);
			}
		} catch (IllegalArgumentException e) {
			String typeAndLabel = formatTypeAndLabel(updatedElement);	
			loggerService.logChange(
					MessageFormat.format("\n\t{0} {1}", 
							actionPerformed, 
							typeAndLabel));
		}
	}
	
	/**
	 * Attaches the full exported configuration to the error. If the export also fails, the
	 * original error and the export error are logged as two separate entries.
	 */
	private void logError(Exception exception) {
		try {
			loggerService.logError(
					MessageFormat.format("\n\tError \"{0}\" occurred when logging a change for configuration: \n\t\t{1}", 
							exception.getMessage(), 
							exportService.export()));
		} catch (Exception e) {
			loggerService.logError(
					MessageFormat.format("\n\tError occurred when logging configuration change: {0}", exception.getMessage()));
			loggerService.logError(
					MessageFormat.format("\n\tError occurred when exporting configuration: {0}", e.getMessage()));
		}
	}

	private void logDifference(Object updatedElement, String actionPerformed, ConfigurationChangeDifferenceComputer.ConfigurationDifference difference) {
		String originalAndUpdated = formatUpdatedConfiguration(difference.getOriginalValues(), difference.getUpdatedValues(), UPDATE_MESSAGE);
		String added = formatConfiguration(difference.getAddedValues(), ADD_MESSAGE);
		String removed = formatConfiguration(difference.getRemovedValues(), REMOVE_MESSAGE);
		// Sections run in the order updated, added, removed. Each entry begins with a newline, so
		// an empty section adds nothing.
		String differences = originalAndUpdated + added + removed;
		String typeAndLabel = formatTypeAndLabel(updatedElement);
		loggerService.logChange(
				MessageFormat.format("\n\t{0} {1}{2}", 
						actionPerformed, 
						typeAndLabel, 
						differences));
	}
	
	/**
	 * If the label lookup throws IllegalArgumentException, only the type label is returned,
	 * without a quoted label.
	 */
	private String formatTypeAndLabel(Object element) {
		String type = configurationTypeService.getLeastSpecificConfigurationType(element.getClass()).getTypeLabel();
		try {
			String label = labelProvider.getLabel(element);
			return MessageFormat.format("{0}:\"{1}\"", type, label);
		} catch (IllegalArgumentException e) {
			return type;
		}
	}

	private String formatUpdatedConfiguration(
			Map<String, String> originalValues,
			Map<String, String> updatedValues,
			String logDescription) {

		// Iterates the original keys and reads the same key from updatedValues, which always holds
		// it because both maps come from the same differing entries.
		return originalValues.entrySet().stream()
				.map(entry -> MessageFormat.format(logDescription,
						entry.getKey(), entry.getValue(),
						entry.getKey(), updatedValues.get(entry.getKey())))
				.collect(Collectors.joining());
	}

	private String formatConfiguration(
			Map<String, String> changedValues,
			String message) {

		return changedValues.entrySet().stream().map(entry -> MessageFormat
				.format(message, entry.getKey(), entry.getValue())).collect(
				Collectors.joining());
	}
}
