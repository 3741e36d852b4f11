/*
 * Holds the reply to a problem submit call, which carries the Problem_Investigation_ID given to
 * the new record.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_Submit_ServiceResponse", namespace = "urn:Tasktop_ProblemInterface_Create_WS")
public class ProblemCreateResponse extends AbstractCreateResponse {

	@XmlElement(name = "Problem_Investigation_ID", namespace = "urn:Tasktop_ProblemInterface_Create_WS")
	@Nullable
	private String id;

	/**
	 * Fails with NullPointerException when the reply lacked Problem_Investigation_ID, instead of
	 * handing back null.
	 */
	@Override
	public String getId() {
		return Preconditions.checkNotNull(id);
	}
}
