/*
 * Maps the company list-query response. Each getListValues element is read as a
 * CompanyQueryListResponseEntry, so callers get typed company names and not generic entries.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Company_QueryList_ServiceResponse", namespace = "urn:Tasktop_CompanyInterface_WS")
public class CompanyQueryListResponse extends AbstractQueryListResponse<CompanyQueryListResponseEntry> {

	/**
	 * This field has package-level access, unlike the private fields of the other responses.
	 */
	@XmlElement(name = "getListValues", namespace = "urn:Tasktop_CompanyInterface_WS")
	@Nullable
	List<CompanyQueryListResponseEntry> responseEntries;

	@Override
	public List<CompanyQueryListResponseEntry> getResponseEntries() {
		// When no entries arrived the field stays null, and callers get an empty immutable list
		// instead.
		return MoreObjects.firstNonNull(responseEntries, ImmutableList.<CompanyQueryListResponseEntry> of());
	}

}
