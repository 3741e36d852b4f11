/*
 * Maps a lookup element whose meaning is plain text rather than a nested value, and turns it into
 * a value-with-label.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

@XmlRootElement(name = "lookup")
public class HpPpmLookupLegacy implements ValueWithLabels.ToValueWithLabel {

	@XmlElement(name = "code")
	@Nullable
	private String code;

	@XmlElement(name = "meaning")
	@Nullable
	private String meaning;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// Both code and meaning are required: checkNotNull throws NullPointerException if either
		// element was absent.
		return ValueWithLabel.create(Preconditions.checkNotNull(code), Preconditions.checkNotNull(meaning));
	}
}
