/*
 * Unmarshals timesheet policies as name/value pairs and looks up parameters by name. Bucket
 * reporting method and show level are read this way and converted through their crud types.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.collect.ImmutableList;
import com.selvovo.connector.hp.ppm.crud.HpPpmWorklogReportingMethod;
import com.selvovo.connector.hp.ppm.crud.HpPpmWorklogShowLevel;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "policies", namespace = "http://www.hp.com/ppm/tm/")
public class TimeSheetPolicyList {
	/**
	 * Policy name to pass to getParameter for the period type id.
	 */
	public static final String PARAMETER_PERIOD_TYPE_ID = "PeriodTypeId";
	@XmlElement(name = "policy")
	private List<TimeSheetPolicy> policies;

	public List<TimeSheetPolicy> getPolicies() {
		return policies == null ? ImmutableList.<TimeSheetPolicy> of() : ImmutableList.copyOf(policies);
	}
	
	/**
	 * Scans the policies in order and returns the value of the first whose name equals key, or
	 * null when none does.
	 */
	@Nullable
	public String getParameter(String key) {
		for(TimeSheetPolicy policy: getPolicies()) {
			if(policy.getName().equals(key)) {
				return policy.getValue();
			}
		}
		return null;
	}
	
	/**
	 * Passes the BucketReportMethod value, or null when that policy is absent, to
	 * HpPpmWorklogReportingMethod.of.
	 */
	@Nullable
	public HpPpmWorklogReportingMethod getBucketReportMethod() {
		return HpPpmWorklogReportingMethod.of(getParameter("BucketReportMethod"));
	}
	
	/**
	 * Passes the BucketShowLevel value, or null when that policy is absent, to
	 * HpPpmWorklogShowLevel.of.
	 */
	@Nullable
	public HpPpmWorklogShowLevel getBucketShowLevel() {
		return HpPpmWorklogShowLevel.of(getParameter("BucketShowLevel"));
	}
	
}
