/*
 * Base SOAP body for calls that name items by ufid. Its one-argument constructor puts a single
 * ufid into the ufids list, and toString is built from an overridable helper.
 */
package com.selvovo.connector.ptc.windchill.model.soap;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.soap.SoapBody;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class WindchillItemRequest extends SoapBody {

	@XmlElementWrapper(name = "ufids")
	@XmlElement(name = "item")
	private List<String> ufids;

	public WindchillItemRequest(String ufid) {
		this.ufids = new ArrayList<>();
		this.ufids.add(ufid);
	}

	/**
	 * Leaves ufids null until JAXB fills it.
	 */
	public WindchillItemRequest() {
		// needed by JAXB
	}

	/**
	 * Subclasses can add their own fields to this helper, as the fetch request does with its
	 * property names.
	 */
	protected MoreObjects.ToStringHelper toStringHelper() {
		return MoreObjects.toStringHelper(this).add("ufids", this.ufids);
	}

	@Override
	public String toString() {
		return toStringHelper().toString();
	}
}
