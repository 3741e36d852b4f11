/*
 * Maps a single work-info lookup body, keyed only by the Work_Log_ID of the entry to fetch.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_WorkInfo_Query", namespace = "urn:Tasktop_Change_WorkInfo_WS")
public class ChangeWorkInfoQueryRequest extends SoapBody {

	@XmlElement(name = "Work_Log_ID", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	@Nullable
	private String workInfoId;

	/**
	 * The id is stored unchecked.
	 */
	public ChangeWorkInfoQueryRequest(String workInfoId) {
		this.workInfoId = workInfoId;
	}

	@SuppressWarnings("unused")
	private ChangeWorkInfoQueryRequest() {
	}
}
