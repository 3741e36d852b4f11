/*
 * Holds the reply to a work-info list query, with one QueryListResponseEntry for each repeated
 * getListValues element returned.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Incident_WorkInfo_QueryListResponse", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
public class IncidentWorkInfoQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {

	/**
	 * Each getListValues element becomes one entry; the field is null when the page came back
	 * empty.
	 */
	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_Incident_WorkInfo_WS")
	@Nullable
	private List<QueryListResponseEntry> entries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// An empty page yields an empty immutable list instead of null, so callers can iterate
		// without a check.
		return MoreObjects.firstNonNull(entries, ImmutableList.<QueryListResponseEntry> of());
	}

}
