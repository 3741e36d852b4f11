/*
 * Holds the reply to a people list query, with one PeopleQueryListResponseEntry for each repeated
 * getListValues element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "People_QueryList_ServiceResponse", namespace = "urn:Tasktop_PeopleInterface_WS")
public class PeopleQueryListResponse extends AbstractQueryListResponse<PeopleQueryListResponseEntry> {

	/**
	 * Each getListValues element is unmarshalled into a person entry; the field is null when no
	 * people matched.
	 */
	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private List<PeopleQueryListResponseEntry> responseEntries;

	@Override
	public List<PeopleQueryListResponseEntry> getResponseEntries() {
		// Returns an empty immutable list instead of null, so a query with no matches can be
		// iterated directly.
		return MoreObjects.firstNonNull(responseEntries, ImmutableList.<PeopleQueryListResponseEntry> of());
	}
}
