/*
 * Unwraps the Result element of a command response to reach the work item held in PrimaryValue.
 */
package com.selvovo.connector.ptc.integrity.model;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class IntegrityCreateWorkItemResponseReturn {

	@XmlElement(name = "Result", namespace = "http://webservice.mks.com/2009/Generic/schema")
	private Result result;

	@Nullable
	public IntegrityWorkItem getWorkItem() {
		// Null when the response carried no Result element, so callers get a single null case both
		// when Result is missing and when PrimaryValue is missing.
		if (result == null) {
			return null;
		}
		return result.getWorkItem();
	}

	private static class Result {

		@XmlElement(name = "PrimaryValue", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private IntegrityWorkItem integrityItem;

		@Nullable
		public IntegrityWorkItem getWorkItem() {
			return integrityItem;
		}

	}

}
