/*
 * Maps the SOAP AuthenticationInfo header that carries a user name and password in one fixed
 * namespace. The public constructor fills it from an ArtifactRepository; JAXB uses the private
 * one.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.soap.SoapHeader;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "AuthenticationInfo", namespace = "urn:Tasktop_ProblemInterface_WS")
public class AuthenticationInfoHeader implements SoapHeader {

	@XmlElement(name = "userName", namespace = "urn:Tasktop_ProblemInterface_WS")
	@Nullable
	private String userName;
	@XmlElement(name = "password", namespace = "urn:Tasktop_ProblemInterface_WS")
	@Nullable
	private String password;

	/**
	 * Either credential missing throws a NullPointerException whose message names the missing
	 * repository property.
	 */
	public AuthenticationInfoHeader(ArtifactRepository repository) {
		userName = Preconditions.checkNotNull(repository.getUsername(), "Repository properties missing user name");
		password = Preconditions.checkNotNull(repository.getPassword(), "Repository properties missing password");
	}

	/**
	 * JAXB needs a no-argument constructor to create instances; this one leaves both fields null.
	 */
	@SuppressWarnings("unused")
	private AuthenticationInfoHeader() {
	}
}
