/*
 * Holds the reply to a problem work-info create call, which carries the Work_Log_ID given to the
 * new entry.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_WorkInfo_CreateResponse", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
public class ProblemWorkInfoCreateResponse extends AbstractCreateResponse {

	@XmlElement(name = "Work_Log_ID", namespace = "urn:Tasktop_Problem_WorkInfo_WS")
	@Nullable
	private String id;

	/**
	 * Fails with NullPointerException when the reply had no Work_Log_ID element, so callers never
	 * receive a null id.
	 */
	@Override
	public String getId() {
		return Preconditions.checkNotNull(id);
	}
}
