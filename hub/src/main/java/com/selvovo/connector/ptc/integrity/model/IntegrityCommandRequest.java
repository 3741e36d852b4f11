/*
 * Represents the body of a generic Integrity command call as a JAXB root element. The outer
 * element wraps one arg0 argument that carries the credentials, the application name, the command,
 * its selections and its options, each in the generic schema namespace. IntegrityCommandBuilder
 * builds instances through the package-private constructor.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.Set;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "command", namespace = "http://webservice.mks.com/2009/Generic")
public class IntegrityCommandRequest extends SoapBody {

	@XmlElement(name = "arg0")
	private IntegrityCommandArgument argument;

	/**
	 * No-argument constructor for JAXB, which leaves the argument null.
	 */
	IntegrityCommandRequest() {
	}

	IntegrityCommandRequest(String username, String password, String application, String command,
			Set<IntegrityCommandOption> options, Set<String> selections) {
		this.argument = new IntegrityCommandArgument(username, password, application, command, options, selections);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("argument", argument).toString();
	}

	/**
	 * Its fields are set once in the constructor and bound by JAXB through their field
	 * annotations.
	 */
	private static class IntegrityCommandArgument {
		/**
		 * The IM username
		 */
		@XmlElement(name = "Username", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final String username;

		/**
		 * The IM password
		 */
		@XmlElement(name = "Password", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final String password;

		/**
		 * The application to run the command against. im = IM
		 */
		@XmlElement(name = "Application", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final String application;

		/**
		 * The name of the command to execute.
		 */
		@XmlElement(name = "Command", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final String command;

		/**
		 * A multiple element. Use it for commands that require a selection of objects.
		 */
		@XmlElement(name = "Selection", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final Set<String> selection;

		/**
		 * A multiple element used to specify command switches.
		 */
		@XmlElement(name = "Option", namespace = "http://webservice.mks.com/2009/Generic/schema")
		private final Set<IntegrityCommandOption> options;

		/**
		 * Stores the given sets as they are, without copying them.
		 */
		public IntegrityCommandArgument(String username, String password, String application, String command,
				Set<IntegrityCommandOption> options, Set<String> selections) {
			this.username = username;
			this.password = password;
			this.application = application;
			this.command = command;
			this.selection = selections;
			this.options = options;
		}

		/**
		 * Leaves out username and password, so logging a request does not print the credentials.
		 */
		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).add("application", application).add("command", command).add(
					"selection", selection).add("options", options).toString();
		}
	}

}
