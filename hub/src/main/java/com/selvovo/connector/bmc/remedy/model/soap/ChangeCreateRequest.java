/*
 * Maps the body of a change-submit call. The caller supplies the new record's values as a list of
 * RemedyField, which is sent as arbitrary child elements of the root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_Submit_Service", namespace = "urn:Tasktop_ChangeInterface_Create_WS")
public class ChangeCreateRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * ImmutableList.copyOf takes a snapshot, so later edits to the caller's list are not sent; a
	 * null list or element throws NullPointerException.
	 */
	public ChangeCreateRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private ChangeCreateRequest() {
	}
}
