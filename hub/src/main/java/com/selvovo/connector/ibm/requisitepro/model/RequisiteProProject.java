/*
 * Binds a Project element's Name attribute and converts the project into a ValueWithLabel built
 * from that name alone.
 */
package com.selvovo.connector.ibm.requisitepro.model;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;

@XmlRootElement(name = "Project")
public class RequisiteProProject implements ValueWithLabels.ToValueWithLabel {

	@XmlAttribute(name = "Name")
	private String name;

	public String getName() {
		return name;
	}

	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(name);
	}

}
