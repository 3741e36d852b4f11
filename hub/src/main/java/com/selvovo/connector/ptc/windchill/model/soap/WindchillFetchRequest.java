/*
 * SOAP body for the Windchill Fetch call. It carries one item ufid, inherited from
 * WindchillItemRequest, plus the property names to fetch.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "Fetch")
public class WindchillFetchRequest extends WindchillItemRequest {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Fetch";

	@XmlElementWrapper(name = "propertyNames")
	@XmlElement(name = "item")
	private final List<String> propertyNames;

	public WindchillFetchRequest(String ufid, List<String> properties) {
		super(ufid);
		// The names are copied into a fresh list, and the JAXB constructor also starts with an
		// empty one, so the final list is never null.
		this.propertyNames = new ArrayList<>();
		propertyNames.addAll(properties);
	}

	public WindchillFetchRequest() {
		propertyNames = new ArrayList<>();
		// needed by JAXB
	}

	/**
	 * Extends the parent's toString helper so that toString shows both the ufids and the property
	 * names.
	 */
	@Override
	protected MoreObjects.ToStringHelper toStringHelper() {
		return super.toStringHelper().add("propertyNames", this.propertyNames);
	}
}
