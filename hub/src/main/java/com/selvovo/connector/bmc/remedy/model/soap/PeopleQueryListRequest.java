/*
 * Builds the request body for a paged list of people records; the caller supplies the whole
 * qualification text plus the window's start record and maximum count.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "People_QueryList_Service", namespace = "urn:Tasktop_PeopleInterface_WS")
public class PeopleQueryListRequest extends AbstractQueryListRequest {

	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String qualification;

	/**
	 * This field and maxLimit are package-private, unlike the qualification, but JAXB maps all
	 * three through their annotations.
	 */
	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_PeopleInterface_WS")
	long startRecord;

	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_PeopleInterface_WS")
	long maxLimit;

	/**
	 * The qualification is sent verbatim. Primitive long parameters mean there is no unboxing
	 * failure here, unlike the constructors that take Long.
	 */
	public PeopleQueryListRequest(String qualification, long startRecord, long maxLimit) {
		this.qualification = qualification;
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
	private PeopleQueryListRequest() {
	}
}
