/*
 * Maps a paged company list query: a caller-supplied qualification with startRecord and maxLimit
 * bounds, all in the company namespace.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Company_QueryList_Service", namespace = "urn:Tasktop_CompanyInterface_WS")
public class CompanyQueryListRequest extends AbstractQueryListRequest {

	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_CompanyInterface_WS")
	@Nullable
	private String qualification;
	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_CompanyInterface_WS")
	private long startRecord;
	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_CompanyInterface_WS")
	private long maxLimit;

	/**
	 * The bounds are primitive longs here, so the caller must pass both and no unboxing happens.
	 */
	public CompanyQueryListRequest(String qualification, long startRecord, long maxLimit) {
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
	 * JAXB needs a no-argument constructor; it leaves qualification null and both bounds zero.
	 */
	@SuppressWarnings("unused")
	private CompanyQueryListRequest() {
	}
}
