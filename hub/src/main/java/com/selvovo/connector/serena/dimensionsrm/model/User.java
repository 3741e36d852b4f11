/*
 * Person record from the rtmAdminService user listing, exposed through the SdrmPerson getters. The
 * class has no setters or constructor of its own, so its values come only from JAXB unmarshalling.
 * All four elements are optional, so any getter returns null when the server leaves that element
 * out.
 */
package com.selvovo.connector.serena.dimensionsrm.model;

import com.selvovo.connector.serena.dimensionsrm.convert.SdrmPerson;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

import org.eclipse.jdt.annotation.Nullable;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "User", namespace = "urn:rtmAdminService")
public class User implements SdrmPerson {
	@XmlElement(name = "sUserName", required = false)
	@Nullable
	private String username;

	@XmlElement(name = "sFirstName", required = false)
	@Nullable
	private String firstName;

	@XmlElement(name = "sLastName", required = false)
	@Nullable
	private String lastName;

	@XmlElement(name = "sEmail", required = false)
	@Nullable
	private String email;

	@Override
	@Nullable
	public String getUsername() {
		return username;
	}

	@Override
	@Nullable
	public String getFirstName() {
		return firstName;
	}

	@Override
	@Nullable
	public String getLastName() {
		return lastName;
	}

	@Override
	@Nullable
	public String getEmail() {
		return email;
	}

}
