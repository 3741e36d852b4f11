/*
 * Maps the body that creates a work-info entry on a change. The entry's values are a RemedyField
 * list, sent as arbitrary child elements of the root.
 */
package com.selvovo.connector.bmc.remedy.model.soap;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "Change_WorkInfo_Create", namespace = "urn:Tasktop_Change_WorkInfo_WS")
public class ChangeWorkInfoCreateRequest extends SoapBody {

	@XmlAnyElement
	@Nullable
	private List<RemedyField> fields;

	/**
	 * The list is copied into an immutable list; a null list or a null element throws
	 * NullPointerException.
	 */
	public ChangeWorkInfoCreateRequest(List<RemedyField> fields) {
		this.fields = ImmutableList.copyOf(fields);
	}

	@SuppressWarnings("unused")
	private ChangeWorkInfoCreateRequest() {
	}
}
