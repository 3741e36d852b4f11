/*
 * Maps a lookup element with a code and a nested meaning value, and turns it into a
 * value-with-label keyed by the code.
 */
package com.selvovo.connector.hp.ppm.model.rest;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * Lookup value used in REST representations
 */
@XmlRootElement(name = "lookup")
public class HpPpmLookup implements ValueWithLabels.ToValueWithLabel {

	@XmlElement(name = "code")
	@Nullable
	private String code;

	@XmlElement(name = "meaning")
	@Nullable
	private HpPpmValue meaning;

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		// checkNotNull throws if the code element was absent; the label may be null.
		return ValueWithLabel.create(Preconditions.checkNotNull(code), getMeaningValue());
	}

	public String getMeaningValue() {
		// Null when the meaning element is missing or its value is empty, since
		// Strings.emptyToNull turns "" into null.
		return meaning == null ? null : Strings.emptyToNull(Preconditions.checkNotNull(meaning).getValue());
	}
}
