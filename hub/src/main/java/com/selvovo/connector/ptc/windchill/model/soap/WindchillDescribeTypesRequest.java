/*
 * SOAP body for the Windchill DescribeTypes call, listing under typeIdentifiers the type
 * identifiers to describe.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "DescribeTypes")
public class WindchillDescribeTypesRequest extends SoapBody {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!DescribeTypes";

	@XmlElementWrapper(name = "typeIdentifiers")
	@XmlElement(name = "item")
	private final List<String> typeIds;

	public WindchillDescribeTypesRequest(List<String> typeIds) {
		// Copies the given ids into its own list, so later changes to the caller's list are not
		// sent.
		this.typeIds = new ArrayList<>();
		this.typeIds.addAll(typeIds);
	}

	public WindchillDescribeTypesRequest() {
		// The JAXB constructor also starts with an empty list, so both constructors leave the
		// final field non-null.
		this.typeIds = new ArrayList<>();
		// needed by JAXB
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("typeIds", typeIds).toString();
	}
}
