/*
 * Gives typed access to the hub settings, which are kept as untyped attributes in the inherited
 * entity store, keyed by each HubSettingsFields identity. Getters cast the stored value back to
 * its type and cover the other shapes a value can take. Numbers may come back as Double and are
 * turned into Long, and option values may come back as a Map and are rebuilt as RestOption. The
 * setDefault methods write fixed defaults through the matching setters.
 */
package com.selvovo.services.rest.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.settings.HubSettingsConstants;
import com.selvovo.hub.settings.HubSettingsFields;

import java.util.Map;

public class RestHubSettings extends RestEntity {

	public RestHubSettings() {
		super();
	}

	/**
	 * All three numeric getters read through toLong, so a stored 60000.0 comes back as 60000L.
	 */
	public Long getFullScanChangeDetectionPollingInterval() {
		return toLong(getAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL.getIdentity()));
	}
	
	public Long getChangeDetectionPollingInterval() {
		return toLong(getAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL.getIdentity()));
	}

	public Long getIntegrationMaximumConcurrency() {
		return toLong(getAttribute(HubSettingsFields.INTEGRATION_MAXIMUM_CONCURRENCY.getIdentity()));
	}
	
	/**
	 * Coerces a Double attribute value to Long; any other value is cast to Long as is.
	 */
	private Long toLong(Object value){
		// The Double is truncated toward zero, e.g. 2.9 becomes 2; a null value is not a Double
		// and the cast passes it through as null.
		return value instanceof Double ? Long.valueOf(((Double)value).longValue()) : (Long)value;
	}

	public void setFullScanChangeDetectionPollingInterval(Long interval) {
		setAttribute(HubSettingsFields.FULL_SCAN_POLLING_INTERVAL.getIdentity(), interval);
	}
	
	public void setChangeDetectionPollingInterval(Long interval) {
		setAttribute(HubSettingsFields.CHANGE_DETECTION_POLLING_INTERVAL.getIdentity(), interval);
	}

	public void setIntegrationMaximumConcurrency(Long maxConcurrency) {
		setAttribute(HubSettingsFields.INTEGRATION_MAXIMUM_CONCURRENCY.getIdentity(), maxConcurrency);
	}

	public String getInstanceName() {
		return (String) getAttribute(HubSettingsFields.INSTANCE_NAME.getIdentity());
	}

	public void setDefaultInstanceName() {
		// Stores an empty string as the instance name.
		setInstanceName("");
	}

	public void setInstanceName(String name) {
		setAttribute(HubSettingsFields.INSTANCE_NAME.getIdentity(), name);
	}

	public RestOption getInstanceType() {
		return (RestOption) getAttribute(HubSettingsFields.INSTANCE_TYPE.getIdentity());
	}

	public void setDefaultInstanceType() {
		// The default is taken from the PRODUCTION constant, copying its id and label into a new
		// RestOption.
		ValueWithLabel option = HubSettingsConstants.InstanceType.PRODUCTION.toValueWithLabel();
		setInstanceType(new RestOption(option.getId(), option.getLabel()));
	}

	public void setInstanceType(RestOption type) {
		setAttribute(HubSettingsFields.INSTANCE_TYPE.getIdentity(), type);
	}

	@SuppressWarnings("unchecked")
	public RestOption getChangeDetectionRepeatMethod() {
		try {
			return (RestOption) getAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD.getIdentity());
		} catch (ClassCastException ex) {
			// Fallback for a value stored as a Map: the option is rebuilt from its "value" and
			// "label" entries, and missing keys yield null parts.
			Map<String, String> repeatMethod = (Map<String, String>) getAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD.getIdentity());
			return new RestOption(repeatMethod.get("value"), repeatMethod.get("label"));
		}
	}

	public void setDefaultChangeDetectionRepeatMethod() {
		// Both repeat methods default to the TIME_INTERVAL constant, wrapped the same way as the
		// instance type.
		ValueWithLabel option = HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel();
		setChangeDetectionRepeatMethod(new RestOption(option.getId(), option.getLabel()));
	}

	public void setChangeDetectionRepeatMethod(RestOption repeatMethod) {
		setAttribute(HubSettingsFields.CHANGE_DETECTION_REPEAT_METHOD.getIdentity(), repeatMethod);
	}

	@SuppressWarnings("unchecked")
	public RestOption getFullScanRepeatMethod() {
		// Same two-step read as getChangeDetectionRepeatMethod: a direct cast first, then a
		// rebuild from a Map with "value" and "label" entries.
		try {
			return (RestOption) getAttribute(HubSettingsFields.FULL_SCAN_REPEAT_METHOD.getIdentity());
		} catch (ClassCastException ex) {
			Map<String, String> repeatMethod = (Map<String, String>) getAttribute(HubSettingsFields.FULL_SCAN_REPEAT_METHOD.getIdentity());
			return new RestOption(repeatMethod.get("value"), repeatMethod.get("label"));
		}
	}

	public void setDefaultFullScanRepeatMethod() {
		ValueWithLabel option = HubSettingsConstants.RepeatMethod.TIME_INTERVAL.toValueWithLabel();
		setFullScanRepeatMethod(new RestOption(option.getId(), option.getLabel()));
	}

	public void setFullScanRepeatMethod(RestOption repeatMethod) {
		setAttribute(HubSettingsFields.FULL_SCAN_REPEAT_METHOD.getIdentity(), repeatMethod);
	}

	/**
	 * The cron strings are stored and returned unchanged; no parsing or validation happens in this
	 * class.
	 */
	public String getChangeDetectionCron() {
		return (String) getAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD.getIdentity());
	}

	public void setChangeDetectionCron(String cron) {
		setAttribute(HubSettingsFields.CHANGE_DETECTION_CRON_FIELD.getIdentity(), cron);
	}

	public String getFullScanCron() {
		return (String) getAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD.getIdentity());
	}

	public void setFullScanCron(String cron) {
		setAttribute(HubSettingsFields.FULL_SCAN_CRON_FIELD.getIdentity(), cron);
	}

	public Boolean getFullScanDisabled() {
		// A Boolean cast; an attribute that was never set yields null.
		return (Boolean) getAttribute(HubSettingsFields.FULL_SCAN_DISABLED.getIdentity());
	}

	public void setDefaultFullScanDisabled() {
		// Stores false under the full-scan-disabled key.
		setFullScanDisabled(false);
	}

	public void setFullScanDisabled(boolean isEnabled) {
		// The argument is written unchanged under FULL_SCAN_DISABLED.
		setAttribute(HubSettingsFields.FULL_SCAN_DISABLED.getIdentity(), isEnabled);
	}
}
