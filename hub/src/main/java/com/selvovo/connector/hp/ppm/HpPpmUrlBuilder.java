/*
 * Builds relative time-management REST paths under the "tm/" prefix from ids set through fluent
 * setters. Callers set the ids a path needs with the for* methods and then call one to*Url method.
 * Each of those uses Preconditions.checkState to require its ids to be non-null and non-empty, and
 * otherwise throws IllegalStateException with the matching message. The builder is mutable and
 * keeps earlier values, so one instance can produce several paths.
 */
package com.selvovo.connector.hp.ppm;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmUrlBuilder {

	private static final String TIME_MGMT_BASE = "tm/";
	
	/**
	 * Package-visible so the messages can be compared with the text of the IllegalStateException
	 * each check raises.
	 */
	static final String RESOURCE_ID_REQUIRED = "Resource ID is required to build URL";
	static final String TIME_PERIOD_ID_REQUIRED = "Time Period ID is required to build URL";
	static final String TIME_PERIOD_TYPE_ID_REQUIRED = "Time Period Type ID is required to build URL";
	static final String TIME_SHEET_ID_REQUIRED = "Time Sheet ID is required to build URL";
	static final String DATE_REQUIRED = "Date is required to build URL";
	
	/**
	 * All ids start null, and nothing clears them once they are set.
	 */
	@Nullable 
	private String resourceId;
	
	@Nullable
	private String date;
	
	@Nullable
	private String timePeriodTypeId;
	
	@Nullable
	private String timePeriodId;
	
	@Nullable
	private String timeSheetId;
	
	public HpPpmUrlBuilder forResource(String resourceIdParameter) {
		this.resourceId = resourceIdParameter;
		return this;
	}

	public HpPpmUrlBuilder forDate(String dateParameter) {
		this.date = dateParameter;
		return this;
	}

	public HpPpmUrlBuilder forTimePeriodType(String timePeriodTypeIdParameter) {
		this.timePeriodTypeId = timePeriodTypeIdParameter;
		return this;
	}

	public HpPpmUrlBuilder forTimePeriod(String timePeriodIdParameter) {
		this.timePeriodId = timePeriodIdParameter;
		return this;
	}
	
	public HpPpmUrlBuilder forTimeSheet(String timeSheetIdParameter) {
		this.timeSheetId = timeSheetIdParameter;
		return this;
	}	
	
	public String toTimeSheetPoliciesUrl() {
		Preconditions.checkState(!Strings.isNullOrEmpty(resourceId), RESOURCE_ID_REQUIRED);
		// The arguments are Strings, so MessageFormat inserts them unchanged with no number
		// grouping: resource "42" gives tm/policies?ownerUserId=42, without URL encoding.
		return  TIME_MGMT_BASE + MessageFormat.format("policies?ownerUserId={0}", resourceId);
	}
	
	public String toTimePeriodUrl() {
		Preconditions.checkState(!Strings.isNullOrEmpty(timePeriodId), TIME_PERIOD_ID_REQUIRED);
		return  TIME_MGMT_BASE + MessageFormat.format("timePeriods/{0}", timePeriodId);
	}
	
	public String toTimePeriodsUrl() {
		Preconditions.checkState(!Strings.isNullOrEmpty(timePeriodTypeId), TIME_PERIOD_TYPE_ID_REQUIRED);
		// Both the period type and the date are required; the type is checked first, so its
		// message wins when both are missing.
		Preconditions.checkState(!Strings.isNullOrEmpty(date), DATE_REQUIRED);
		return TIME_MGMT_BASE + MessageFormat.format("timePeriods?type={0}&date={1}", timePeriodTypeId, date);
	}

	public String toTimeSheetsUrl() {
		// The only path with no required id, so it never throws.
		return TIME_MGMT_BASE + "timeSheets";
	}
	
	public String toTimeSheetsUrlForResourceAndTimePeriod() {
		Preconditions.checkState(!Strings.isNullOrEmpty(resourceId), RESOURCE_ID_REQUIRED);
		Preconditions.checkState(!Strings.isNullOrEmpty(timePeriodId), TIME_PERIOD_ID_REQUIRED);
		// Needs both the owner and the period id; a missing resource id is reported first because
		// it is checked first.
		return TIME_MGMT_BASE + MessageFormat.format("timeSheets?ownerUserId={0}&periodId={1}", 
				resourceId, timePeriodId);
	}	
	
	public String toTimeSheetUrl() {
		Preconditions.checkState(!Strings.isNullOrEmpty(timeSheetId), TIME_SHEET_ID_REQUIRED);
		return  TIME_MGMT_BASE + MessageFormat.format("timeSheets/{0}", timeSheetId);
	}
	
	public String toTimeSheetLinesUrl() {
		Preconditions.checkState(!Strings.isNullOrEmpty(timeSheetId), TIME_SHEET_ID_REQUIRED);
		return  TIME_MGMT_BASE + MessageFormat.format("timeSheets/{0}/timeSheetLines", timeSheetId);
	}

}
