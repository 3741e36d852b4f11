/*
 * Extends the generic list entry with the company name read from the Company element.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class CompanyQueryListResponseEntry extends QueryListResponseEntry {

	@XmlElement(name = "Company", namespace = "urn:Tasktop_CompanyInterface_WS")
	@Nullable
	private String companyName;

	public String getCompanyName() {
		// Throws NullPointerException if the entry had no Company element.
		return Preconditions.checkNotNull(companyName);
	}

}
