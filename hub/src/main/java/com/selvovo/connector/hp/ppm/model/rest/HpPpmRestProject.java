/*
 * Reads a project id through field access and turns it into a value-with-label built from the id
 * as text.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

import org.eclipse.jdt.annotation.NonNull;

@XmlAccessorType(XmlAccessType.FIELD)
public class HpPpmRestProject implements ValueWithLabels.ToValueWithLabel {

	@XmlElement(name = "id")
	private Long id;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Throws NullPointerException if the id element was absent; id 42 gives "42".
		return ValueWithLabel.create(id.toString());
	}
}
