/*
 * Represents a project and turns it into a value-label pair for selection lists.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class CodeBeamerProject extends CodeBeamerObject implements ValueWithLabels.ToValueWithLabel {
	public CodeBeamerProject(String uri, String name) {
		super(uri, name);
	}

	public CodeBeamerProject() {
	}

	@Override
	@NonNull
	public ValueWithLabel toValueWithLabel() {
		String id = CodeBeamerIdRetriever.getProjectFormattedIdFromUri(getUri());
		return ValueWithLabel.create(id, MoreObjects.firstNonNull(getName(), id));
	}

}
