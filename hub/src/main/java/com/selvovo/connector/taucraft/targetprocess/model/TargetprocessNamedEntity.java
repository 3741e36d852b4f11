/*
 * Entity with an id and a name that converts to and from ValueWithLabel, with the id as the value
 * and the name as the label.
 */
package com.selvovo.connector.taucraft.targetprocess.model;

import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;

public class TargetprocessNamedEntity extends TargetprocessEntity implements ValueWithLabels.ToValueWithLabel {
	@SerializedName("Name")
	private String name;

	public String getName() {
		return name;
	}

	public TargetprocessNamedEntity setName(String name) {
		this.name = name;
		return this;
	}

	@NonNull
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(getId().toString(), getName());
	}

	public static TargetprocessEntity fromValueWithLabel(ValueWithLabel valueWithLabel) {
		// Parses the value's id, so id "17" with label "Bug" gives id 17 and name Bug; the result
		// is typed as the base entity.
		return new TargetprocessNamedEntity().setName(valueWithLabel.getLabel()).setId(valueWithLabel.getId());
	}

}
