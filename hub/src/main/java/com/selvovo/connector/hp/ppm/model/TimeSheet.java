/*
 * Maps a time sheet element in the tm namespace: resource, sheet and period ids, workday hours,
 * its lines, and the bucket reporting method kept as raw text. JAXB fills the fields directly
 * through field access. The getters copy the line list and convert the method text again on every
 * call.
 */
package com.selvovo.connector.hp.ppm.model;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.hp.ppm.crud.HpPpmWorklogReportingMethod;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("unused")
public class TimeSheet {

	@XmlElement(name = "resourceId", namespace = "http://mercury.com/ppm/tm/1.0")
	private String resourceId;

	@XmlElement(name = "timeSheetId", namespace = "http://mercury.com/ppm/tm/1.0")
	private String timeSheetId;

	@XmlElement(name = "periodId", namespace = "http://mercury.com/ppm/tm/1.0")
	private String periodId;

	@XmlElement(name = "timeSheetLines", namespace = "http://mercury.com/ppm/tm/1.0")
	private List<TimeSheetLine> timeSheetLines;

	@XmlElement(name = "bucketReportMethod", namespace = "http://mercury.com/ppm/tm/1.0")
	private String bucketMethod;

	@XmlElement(name = "workdayHours", namespace = "http://mercury.com/ppm/tm/1.0")
	private Double workdayHours;

	public String getPeriodId() {
		return periodId;
	}

	public String getResourceId() {
		return resourceId;
	}

	public String getTimeSheetId() {
		return timeSheetId;
	}

	@Nullable
	public Double getWorkdayHours() {
		return workdayHours;
	}

	public List<TimeSheetLine> getTimeSheetLines() {
		// Empty immutable list when the element was absent, else a fresh immutable copy on each
		// call, so callers cannot change the bean.
		return (timeSheetLines == null) ? ImmutableList.<TimeSheetLine> of() : ImmutableList.copyOf(timeSheetLines);
	}

	@Nullable
	public HpPpmWorklogReportingMethod getBucketReportMethod() {
		// The raw text goes to HpPpmWorklogReportingMethod.of unchanged, including null when the
		// element was absent.
		return HpPpmWorklogReportingMethod.of(bucketMethod);
	}

}
