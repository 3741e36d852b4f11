/*
 * Unmarshals the same validation root element as RequestFieldDetail but reads the lookups as
 * HpPpmLookupLegacy, so the caller chooses which class to unmarshal into.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "validation", namespace = "http://www.hp.com/ppm/dm/")
public class RequestFieldDetailLegacy extends AbstractRequestFieldDetail{

	@XmlElementWrapper(name = "lookups")
	@XmlElement(name = "lookup")
	@Nullable
	private List<HpPpmLookupLegacy> lookups;
	
	/**
	 * Returns the parsed list itself rather than a copy, or an empty list when no lookups came
	 * back.
	 */
	public List<HpPpmLookupLegacy> getLookups() {
		return lookups == null ? Collections.<HpPpmLookupLegacy> emptyList() : lookups;
	}
	
}
