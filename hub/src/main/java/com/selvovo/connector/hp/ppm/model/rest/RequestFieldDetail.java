/*
 * Unmarshals a validation root element. It adds the lookups, nested as lookup items under a
 * lookups wrapper, to the detail fields of its parent class.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "validation", namespace = "http://www.hp.com/ppm/dm/")
public class RequestFieldDetail extends AbstractRequestFieldDetail{

	@XmlElementWrapper(name = "lookups")
	@XmlElement(name = "lookup")
	@Nullable
	private List<HpPpmLookup> lookups;
	
	/**
	 * Returns the parsed list itself rather than a copy, or an empty list when no lookups wrapper
	 * was present.
	 */
	public List<HpPpmLookup> getLookups() {
		return lookups == null ? Collections.<HpPpmLookup> emptyList() : lookups;
	}
	
}
