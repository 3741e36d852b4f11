/*
 * Maps the work-info create response. The Work_Log_ID element becomes the id returned through
 * getId.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_WorkInfo_CreateResponse", namespace = "urn:Tasktop_Change_WorkInfo_WS")
public class ChangeWorkInfoCreateResponse extends AbstractCreateResponse {

	@XmlElement(name = "Work_Log_ID", namespace = "urn:Tasktop_Change_WorkInfo_WS")
	@Nullable
	private String id;

	@Override
	public String getId() {
		// Throws NullPointerException if the response carried no Work_Log_ID element.
		return Preconditions.checkNotNull(id);
	}
}
