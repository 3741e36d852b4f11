/*
 * Reply to GetUsers in the admin namespace whose optional result holds a UserList. The result
 * itself is null when the element is absent. UserList.getItems never returns null, so callers need
 * to check for null only at this level.
 */
package com.selvovo.connector.serena.dimensionsrm.model.soap;

import com.selvovo.artifacts.soap.SoapBody;
import com.selvovo.connector.serena.dimensionsrm.model.UserList;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "GetUsersResponse", namespace = "urn:rtmAdminService")
public class GetUsersResponse extends SoapBody {

	@XmlElement(name = "result", required = false)
	@Nullable
	private UserList result;

	public @Nullable UserList getResult() {
		return result;
	}

}
