/*
 * Maps the change list-query response, where each repeated getListValues element becomes one
 * QueryListResponseEntry.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_QueryList_ServiceResponse", namespace = "urn:Tasktop_ChangeInterface_WS")
public class ChangeQueryListResponse extends AbstractQueryListResponse<QueryListResponseEntry> {

	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_ChangeInterface_WS")
	@Nullable
	private List<QueryListResponseEntry> responseEntries;

	@Override
	public List<QueryListResponseEntry> getResponseEntries() {
		// When the response has no getListValues elements the field stays null, and callers get an
		// empty immutable list instead.
		return MoreObjects.firstNonNull(responseEntries, ImmutableList.<QueryListResponseEntry> of());
	}

}
