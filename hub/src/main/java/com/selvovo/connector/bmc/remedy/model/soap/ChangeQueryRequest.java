/*
 * Maps a single-change lookup body. Its only element is the Infrastructure_Change_ID of the change
 * to fetch.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_Query_Service", namespace = "urn:Tasktop_ChangeInterface_WS")
public class ChangeQueryRequest extends SoapBody {

	@XmlElement(name = "Infrastructure_Change_ID", namespace = "urn:Tasktop_ChangeInterface_WS")
	@Nullable
	private String changeId;

	/**
	 * The id is stored as given, with no check.
	 */
	public ChangeQueryRequest(String changeId) {
		this.changeId = changeId;
	}

	@SuppressWarnings("unused")
	private ChangeQueryRequest() {
	}
}
