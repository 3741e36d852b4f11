/*
 * Builds the request body for the problem modify service; every supplied RemedyField is written as
 * a child element of the modify root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Problem_Modify_Service", namespace = "urn:Tasktop_ProblemInterface_WS")
public class ProblemModifyRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * Copies the list into an immutable snapshot so later changes to the caller's list do not
	 * reach the request; copyOf throws NullPointerException for a null list or a null element.
	 */
	public ProblemModifyRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	/**
	 * JAXB needs a no-argument constructor to instantiate the class.
	 */
	@SuppressWarnings("unused")
	private ProblemModifyRequest() {};
}
