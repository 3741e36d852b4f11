/*
 * Maps a paged change list query: a qualification string selects records, and startRecord and
 * maxLimit give the window returned. JAXB writes all three as elements in the change namespace.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_QueryList_Service", namespace = "urn:Tasktop_ChangeInterface_WS")
public class ChangeQueryListRequest extends AbstractQueryListRequest {

	@XmlElement(name = "Qualification", namespace = "urn:Tasktop_ChangeInterface_WS")
	@Nullable
	private String qualification;
	@XmlElement(name = "startRecord", namespace = "urn:Tasktop_ChangeInterface_WS")
	private long startRecord;
	@XmlElement(name = "maxLimit", namespace = "urn:Tasktop_ChangeInterface_WS")
	private long maxLimit;

	/**
	 * The Long arguments are unboxed into primitive fields, so a null startRecord or maxLimit
	 * throws NullPointerException here.
	 */
	public ChangeQueryListRequest(String qualification, Long startRecord, Long maxLimit) {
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
	private ChangeQueryListRequest() {
	}
}
