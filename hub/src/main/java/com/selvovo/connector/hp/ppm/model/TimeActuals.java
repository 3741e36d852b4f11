/*
 * Reads the effort numbers of one time actuals element in the tm namespace.
 */
package com.selvovo.connector.hp.ppm.model;

import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.FIELD)
public class TimeActuals {

	@XmlElement(name = "effortsList", namespace = "http://mercury.com/ppm/tm/1.0")
	private List<Double> efforts;

	public List<Double> getEfforts() {
		// A missing list gives an empty list; otherwise an immutable copy, and copyOf throws if
		// any entry is null.
		return (efforts == null) ? ImmutableList.<Double> of() : ImmutableList.copyOf(efforts);
	}

}
