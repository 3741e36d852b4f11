/*
 * Builds the SOAP body for a getItemsByCustomQuery call. The credentials, the field list and the
 * query are packed into one nested argument, which JAXB writes as arg0 under a root element in the
 * Integrity namespace. The four-argument constructor fills every part. The no-argument constructor
 * leaves the argument null, and JAXB needs such a constructor to create instances.
 */
package com.selvovo.connector.ptc.integrity.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * XML <em>request</em> class for PTC getItemsByCustomQuery API call.
 * 
 */

@XmlRootElement(name = "getItemsByCustomQuery", namespace = IntegrityNamespaceConstants.INTEGRITY)
public class IntegrityQuerySearchRequest extends SoapBody {

	/**
	 * arg0 is written without a namespace. Its children carry the Integrity schema namespace.
	 */
	@XmlElement(name = "arg0")
	private IntegrityCommandArgument argument;

	public IntegrityQuerySearchRequest(String username, String password, String fieldsToReturn, String searchQuery) {
		this.argument = new IntegrityCommandArgument(username, password, fieldsToReturn, searchQuery);
	}

	/**
	 * The argument stays null here, so no arg0 element is written when this body is marshalled.
	 */
	public IntegrityQuerySearchRequest() {
	}

	/**
	 * Class that corresponds to the element that we need to enclose the query in.
	 * 
	 * Expected XML for query looks like:
	 * <arg0>
	 * <InputField xmlns="http://webservice.mks.com/10/2/Integrity/schema">field_list</InputField>
	 * <QueryDefinition xmlns="http://webservice.mks.com/10/2/Integrity/schema">
	 * <query_name> Test Query </query_name>
	 * </QueryDefinition>
	 * </arg0>
	 * 
	 */

	private static class IntegrityCommandArgument {

		@XmlElement(name = "Username", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
		private final String username;

		@XmlElement(name = "Password", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
		private final String password;

		@XmlElement(name = "InputField", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
		private final String fieldsToReturn;

		/**
		 * The query string is written as the text content of QueryDefinition.
		 */
		@XmlElement(name = "QueryDefinition", namespace = IntegrityNamespaceConstants.INTEGRITY_SCHEMA)
		private final String searchQuery;

		public IntegrityCommandArgument(String username, String password, String fieldsToReturn, String searchQuery) {
			this.username = username;
			this.password = password;
			this.fieldsToReturn = fieldsToReturn;
			this.searchQuery = searchQuery;
		}

		@Override
		public String toString() {
			// Username and password are left out so that credentials do not appear in the string
			// form.
			return MoreObjects.toStringHelper(this).add("fieldsToReturn", fieldsToReturn)
					.add("searchQuery", searchQuery).toString();
		}

	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("argument", argument).toString();
	}

}
