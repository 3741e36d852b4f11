/*
 * Holds the reply to a problem list query, with one QueryListResponseEntry for each repeated
 * getListValues element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_QueryList_ServiceResponse", namespace = "urn:Tasktop_ProblemInterface_WS")
public class ProblemQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {

	/**
	 * Each getListValues element becomes one entry; the field is null when nothing matched.
	 */
	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_ProblemInterface_WS")
	@Nullable
	private List<QueryListResponseEntry> responseEntries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// Returns an empty immutable list instead of null, so callers can iterate an empty result
		// safely.
		return MoreObjects.firstNonNull(responseEntries, ImmutableList.<QueryListResponseEntry> of());
	}

}
