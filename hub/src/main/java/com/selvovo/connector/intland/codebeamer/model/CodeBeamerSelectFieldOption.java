/*
 * One option of a select field as returned by an options URI, convertible to a value-label pair.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerSelectFieldOption extends CodeBeamerObject implements ValueWithLabels.ToValueWithLabel {

	public CodeBeamerSelectFieldOption(String uri, String name) {
		super(uri, name);
	}

	public CodeBeamerSelectFieldOption() {
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(Preconditions.checkNotNull(getUri()), MoreObjects.firstNonNull(getName(), getUri()));
	}
}
