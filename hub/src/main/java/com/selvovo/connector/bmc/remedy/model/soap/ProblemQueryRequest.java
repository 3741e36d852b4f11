/*
 * Builds the request body that fetches one problem record by its Problem_Investigation_ID.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_Query_Service", namespace = "urn:Tasktop_ProblemInterface_WS")
public class ProblemQueryRequest extends SoapBody {

	@XmlElement(name = "Problem_Investigation_ID", namespace = "urn:Tasktop_ProblemInterface_WS")
	@Nullable
	private String problemId;

	/**
	 * The id is stored as given; if it is null, JAXB leaves the id element out of the body.
	 */
	public ProblemQueryRequest(String problemId) {
		this.problemId = problemId;
	}

	/**
	 * JAXB needs a no-argument constructor to instantiate the class.
	 */
	@SuppressWarnings("unused")
	private ProblemQueryRequest() {
	};
}
