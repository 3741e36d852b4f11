/*
 * Maps the change-submit response. The server's Infrastructure_Change_ID element becomes the id
 * returned through AbstractCreateResponse.getId.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_Submit_ServiceResponse", namespace = "urn:Tasktop_ChangeInterface_Create_WS")
public class ChangeCreateResponse extends AbstractCreateResponse {

	@XmlElement(name = "Infrastructure_Change_ID", namespace = "urn:Tasktop_ChangeInterface_Create_WS")
	@Nullable
	private String id;

	@Override
	public String getId() {
		// Throws NullPointerException if the response carried no Infrastructure_Change_ID element.
		return Preconditions.checkNotNull(id);
	}
}
