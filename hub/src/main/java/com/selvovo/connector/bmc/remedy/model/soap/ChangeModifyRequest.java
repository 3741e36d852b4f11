/*
 * Maps the body of a change-modify call. The values to update are a RemedyField list, sent as
 * arbitrary child elements of the root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_Modify_Service", namespace = "urn:Tasktop_ChangeInterface_WS")
public class ChangeModifyRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * The list is copied into an immutable list; a null list or a null element throws
	 * NullPointerException.
	 */
	public ChangeModifyRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private ChangeModifyRequest() {
	}
}
