/*
 * Builds the request body for a paged list of the work-info entries under one problem, from the
 * parent id and a window of a start record and a maximum count.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import java.text.MessageFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_WorkInfo_QueryList", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
public class ProblemWorkInfoQueryListRequest extends AbstractQueryListRequest {

	/**
	 * Built in the constructor from the parent id; callers cannot set it directly.
	 */
	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
	@Nullable
	private String qualification;

	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
	private long startRecord;

	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
	private long maxLimit;

	/**
	 * MessageFormat turns each doubled quote into one quote and puts parentId at {0}. For "PBI1"
	 * this gives 'Problem Investigation ID'="PBI1" AND ('Communication Source'=$NULL$ OR
	 * 'Communication Source'="Email"), which keeps entries whose source is empty or Email. A null
	 * Long argument throws NullPointerException on unboxing.
	 */
	public ProblemWorkInfoQueryListRequest(String parentId, Long startRecord, Long maxLimit) {
		this.qualification = MessageFormat.format(
				"''Problem Investigation ID''=\"{0}\" AND (''Communication Source''=$NULL$ OR ''Communication Source''=\"Email\")",
				parentId);
		this.startRecord = startRecord;
		this.maxLimit = maxLimit;
	}

	@Override
	public long getStartRecord() {
		return startRecord;
	}

	@Override
	public long getMaxLimit() {
		return maxLimit;
	}

	/**
	 * JAXB needs a no-argument constructor to instantiate the class.
	 */
	@SuppressWarnings("unused")
	private ProblemWorkInfoQueryListRequest() {
	};
}
