/*
 * Builds the request body that creates a problem work-info entry, sending each supplied
 * RemedyField as a child element of the create root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name="Problem_WorkInfo_Create", namespace="urn:Tasktop_Problem_WorkInfo_WS")
public class ProblemWorkInfoCreateRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * Takes an immutable snapshot, so later edits to the caller's list do not change the request;
	 * copyOf throws NullPointerException for a null list or a null element.
	 */
	public ProblemWorkInfoCreateRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	/**
	 * JAXB needs a no-argument constructor to instantiate the class.
	 */
	@SuppressWarnings("unused")
	private ProblemWorkInfoCreateRequest() {};
}
