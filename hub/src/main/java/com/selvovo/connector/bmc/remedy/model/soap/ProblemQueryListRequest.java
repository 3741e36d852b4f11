/*
 * Builds the request body for a paged list of problem records; the caller supplies the full
 * qualification text and the window's start record and maximum count.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_QueryList_Service", namespace = "urn:Tasktop_ProblemInterface_WS")
public class ProblemQueryListRequest extends AbstractQueryListRequest {

	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_ProblemInterface_WS")
	@Nullable
	private String qualification;

	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_ProblemInterface_WS")
	private long startRecord;

	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_ProblemInterface_WS")
	private long maxLimit;

	/**
	 * The qualification is sent verbatim. The Long arguments are unboxed into the primitive
	 * fields, so passing null throws NullPointerException.
	 */
	public ProblemQueryListRequest(String qualification, Long startRecord, Long maxLimit) {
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
	private ProblemQueryListRequest() {
	};
}
