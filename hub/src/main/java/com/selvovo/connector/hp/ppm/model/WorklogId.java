/*
 * Builds a worklog id string by joining time sheet id, line id and effort index with hyphens, and
 * reads the first two parts back out of such a string.
 */
package com.selvovo.connector.hp.ppm.model;

import com.google.common.base.Joiner;

public class WorklogId {

	public WorklogId(String timeSheetId, Long timeSheetLineId, int effortIndex) {
		this.timeSheetId = timeSheetId;
		this.timeSheetLineId = timeSheetLineId;
		this.effortIndex = effortIndex;
	}

	private final String timeSheetId;
	private final Long timeSheetLineId;
	private final int effortIndex;

	@Override
	public String toString() {
		return Joiner.on("-").join(timeSheetId, timeSheetLineId, effortIndex);
	}

	public static String getTimeSheetId(String worklogId) {
		// For "12-345-2" this gives "12", and getTimeSheetLineId gives "345".
		return parseWorklogId(worklogId)[0];
	}

	public static String getTimeSheetLineId(String worklogId) {
		return parseWorklogId(worklogId)[1];
	}

	private static String[] parseWorklogId(String worklogId) {
		// first split into timeSheetId and timeSheetLineId
		return worklogId.split("-");
	}
}
