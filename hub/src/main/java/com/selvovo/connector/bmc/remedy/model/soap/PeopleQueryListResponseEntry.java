/*
 * Represents one person row from a people list query. It maps the returned id, name, login, email
 * and profile-status elements to fields that are read through getters and are never set outside
 * JAXB.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.Nullable;

public class PeopleQueryListResponseEntry extends QueryListResponseEntry {
	/**
	 * Every getter on this class may return null, because the matching element can be absent from
	 * the reply.
	 */
	@XmlElement(name = "Person_ID", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String internalPersonId;

	@XmlElement(name = "First_Name", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String firstName;

	@XmlElement(name = "Last_Name", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String lastName;

	@XmlElement(name = "Full_Name", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String fullName;

	@XmlElement(name = "Remedy_Login_ID", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String loginName;

	@XmlElement(name = "Internet_E-mail", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String email;

	/**
	 * Holds the raw status text, which is exposed only through the boolean isEnabled and has no
	 * getter of its own.
	 */
	@XmlElement(name = "Profile_Status", namespace = "urn:Tasktop_PeopleInterface_WS")
	@Nullable
	private String profileStatus;

	@Nullable
	public String getInternalPersonId() {
		return internalPersonId;
	}

	@Nullable
	public String getFirstName() {
		return firstName;
	}

	@Nullable
	public String getLastName() {
		return lastName;
	}

	@Nullable
	public String getFullName() {
		return fullName;
	}

	@Nullable
	public String getLoginName() {
		return loginName;
	}

	@Nullable
	public String getEmail() {
		return email;
	}

	/**
	 * The match ignores case, so "Enabled" or "ENABLED" gives true. Any other text, or a missing
	 * status (null), gives false, because equalsIgnoreCase(null) returns false.
	 */
	public boolean isEnabled() {
		return "enabled".equalsIgnoreCase(profileStatus);
	}

}
