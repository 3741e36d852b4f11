/*
 * Builds the body of a getProjects call in the Integrity web service namespace, not the generic
 * command namespace. Inside arg0 it carries only a username and a password.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "getProjects", namespace = "http://webservice.mks.com/10/2/Integrity")
public class IntegrityGetProjectsRequest extends SoapBody {

	@XmlElement(name = "arg0")
	private IntegrityCommandArgument argument;

	public IntegrityGetProjectsRequest(String username, String password) {
		this.argument = new IntegrityCommandArgument(username, password);
	}

	/**
	 * No-argument constructor for JAXB, which leaves the argument unset.
	 */
	public IntegrityGetProjectsRequest() {
	}

	private static class IntegrityCommandArgument {
		/**
		 * The IM username
		 */
		@XmlElement(name = "Username", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
		private final String username;

		/**
		 * The IM password
		 */
		@XmlElement(name = "Password", namespace = "http://webservice.mks.com/10/2/Integrity/schema")
		private final String password;

		public IntegrityCommandArgument(String username, String password) {
			this.username = username;
			this.password = password;
		}
	}

}
