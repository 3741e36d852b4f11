/*
 * Maps the work-info list-query response, where each getListValues element becomes one
 * QueryListResponseEntry.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_WorkInfo_QueryListResponse", namespace = "urn:Tasktop_Change_WorkInfo_WS")
public class ChangeWorkInfoQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {

	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	@Nullable
	private List<QueryListResponseEntry> entries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// When no getListValues elements arrived the field stays null, so an empty immutable list
		// is returned instead.
		return MoreObjects.firstNonNull(entries,
				ImmutableList.<QueryListResponseEntry> of());
	}
}
