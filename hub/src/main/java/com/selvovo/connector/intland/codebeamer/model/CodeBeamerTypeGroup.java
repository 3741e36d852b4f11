/*
 * Models a typed group: the uri and name held by CodeBeamerObject plus a nested type object, which
 * it turns into a ValueWithLabel. The label id comes from the uri, the label text falls back to
 * that id, and the type's name is carried along as an extra attribute.
 */
package com.selvovo.connector.intland.codebeamer.model;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public class CodeBeamerTypeGroup extends CodeBeamerObject implements ValueWithLabels.ToValueWithLabel {

	/**
	 * Filled from the json key type; the no-arg constructor leaves it null.
	 */
	@SerializedName("type")
	private CodeBeamerObject type;

	public CodeBeamerTypeGroup(String uri, String name, CodeBeamerObject type) {
		super(uri, name);
		this.type = type;
	}
	
	public CodeBeamerTypeGroup() {		
	}

	public @Nullable CodeBeamerObject getType() {
		return type;
	}
	public CodeBeamerObject getTypeChecked () {
		return Preconditions.checkNotNull(type);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("uri", getUri()).add("name", getName()).add("type", type)
				.toString();
	}

	@Override
	public @NonNull ValueWithLabel toValueWithLabel() {
		// type and its name must both be non-null here, because the name is read directly and
		// ImmutableMap.of rejects null values.
		String id = CodeBeamerIdRetriever.getTrackerFormattedIdFromUri(getUri());
		//Create a label containing also the tracker type
		return ValueWithLabel.create(id,
				MoreObjects.firstNonNull(getName(), id),
				ImmutableMap.of("underlying-tracker-type", type.getName())); //$NON-NLS-1
	}

}
