/*
 * Maps a paged query for the work-info entries of one change. Unlike the other list requests, it
 * builds its qualification from the parent change id rather than taking it from the caller.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import java.text.MessageFormat;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_WorkInfo_QueryList", namespace = "urn:Tasktop_Change_WorkInfo_WS")
public class ChangeWorkInfoQueryListRequest extends AbstractQueryListRequest {

	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	@Nullable
	private String qualification;
	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	private long startRecord;
	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	private long maxLimit;

	public ChangeWorkInfoQueryListRequest(String parentId, Long startRecord, Long maxLimit) {
		// MessageFormat turns each doubled single quote into one literal quote and inserts
		// parentId at {0}. For parentId X1 the result reads 'Infrastructure Change ID'="X1" AND
		// ('Communication Source'=$NULL$ OR 'Communication Source'="Email"). This keeps only
		// entries with no source or an Email source.
		this.qualification = MessageFormat.format(
				"''Infrastructure Change ID''=\"{0}\" AND (''Communication Source''=$NULL$ OR ''Communication Source''=\"Email\")",
				parentId);
		// The Long bounds are unboxed, so null for either throws NullPointerException.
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
	 * JAXB needs a no-argument constructor; it leaves the fields unset.
	 */
	@SuppressWarnings("unused")
	private ChangeWorkInfoQueryListRequest() {
	}
}
