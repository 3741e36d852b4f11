/*
 * SOAP body for the Windchill Create call, wrapping one work item as a single item entry inside
 * the objects element.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(namespace = "http://www.ptc.com/infoengine/soap/rpc/message/com.ptc.windchill.ws", name = "Create")
public class WindchillCreateArtifactRequest extends SoapBody {

	public static final String SOAP_ACTION = "urn:ie-soap:com.ptc.windchill.ws!Create";

	@XmlElementWrapper(name = "objects")
	@XmlElement(name = "item")
	private List<WindchillWorkItem> item;

	/**
	 * Builds a one-element list holding the given item. The no-argument constructor leaves the
	 * list null for JAXB to fill.
	 */
	public WindchillCreateArtifactRequest(WindchillWorkItem item) {
		this.item = new ArrayList<>();
		this.item.add(item);
	}

	public WindchillCreateArtifactRequest() {
		// needed by JAXB
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("item", this.item).toString();
	}
}
