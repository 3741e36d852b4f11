/*
 * Builds the request body for a paged list of the work-info entries under one incident, from the
 * parent id and a window of a start record and a maximum count.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import java.text.MessageFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Incident_WorkInfo_QueryList", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
public class IncidentWorkInfoQueryListRequest extends AbstractQueryListRequest {

	/**
	 * Built in the constructor from the parent id; callers cannot set it.
	 */
	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
	@Nullable
	private String qualification;

	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
	private long startRecord;

	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
	private long maxLimit;

	/**
	 * MessageFormat turns each doubled quote into one quote and puts parentId at {0}. For "INC1"
	 * this gives 'Incident Number'="INC1" AND ('Communication Source'=$NULL$ OR 'Communication
	 * Source'="Email"), which keeps entries whose source is empty or Email. The Long arguments are
	 * unboxed, so a null one throws NullPointerException.
	 */
	public IncidentWorkInfoQueryListRequest(String parentId, Long startRecord, Long maxLimit) {
		this.qualification = MessageFormat.format(
				"''Incident Number''=\"{0}\" AND (''Communication Source''=$NULL$ OR ''Communication Source''=\"Email\")",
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
	private IncidentWorkInfoQueryListRequest() {
	};
}
