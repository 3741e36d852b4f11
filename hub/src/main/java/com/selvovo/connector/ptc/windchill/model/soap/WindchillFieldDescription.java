package com.selvovo.connector.ptc.windchill.model.soap;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

//@formatter:off
// Example of an xml element that we are unmarshalling:
//<ns1:item>
//<label>Description</label>
//<name>DescriptionClassifier</name>
//<required>true</required>
//<syntax>ENUMERATED(text)</syntax>
//<lowerLimit>1</lowerLimit>
//<upperLimit>0</upperLimit>
//<values>
//<item>
//&lt;All Types&gt;
//</item>
//<item>
//Defect
//</item>
//<item>
//Documentation
//</item>
//<item>
//Enhancement
//</item>
//<item>
//Task
//</item>
//</values>
//<shortLabels>NONE</shortLabels>
//</ns1:item>
//@formatter:on
public class WindchillFieldDescription {

	@XmlElement(name = "label")
	private String label;

	@XmlElement(name = "name")
	private String name;

	@XmlElement(name = "required")
	private boolean required;

	@XmlElement(name = "syntax")
	private String syntax;

	@XmlElement(name = "lowerLimit")
	private int lowerLimit;

	@XmlElement(name = "upperLimit")
	private int upperLimit;

	@XmlElementWrapper(name = "values")
	@XmlElement(name = "item", nillable = false)
	private List<String> values;

	@XmlElementWrapper(name = "shortLabels")
	@XmlElement(name = "item", nillable = false)
	private List<String> shortLabels;

	public String getLabel() {
		return label;
	}

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public String getSyntax() {
		return syntax;
	}

	public int getLowerLimit() {
		return lowerLimit;
	}

	public int getUpperLimit() {
		return upperLimit;
	}

	public List<String> getValues() {
		return values;
	}

	public List<String> getShortLabels() {
		return shortLabels;
	}

	/**
	 * Throws a NullPointerException if no values element was present.
	 */
	public boolean hasOptions() {
		return !values.isEmpty();
	}

	/**
	 * An upperLimit of 0, as in the example above, marks a field that is not treated as free text.
	 */
	public boolean isNotReallyAString() {
		return getUpperLimit() == 0;
	}
}
