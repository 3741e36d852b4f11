package com.selvovo.connector.intland.codebeamer.model.v3;

import com.google.common.base.MoreObjects;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import org.eclipse.jdt.annotation.Nullable;

/**
 * A reference to a server object as API v3 writes it: id, name and reference type, such as
 * {"id": 12, "name": "High", "type": "ChoiceOptionReference"}. A JSON number id is read as its
 * text.
 */
public class CodeBeamerV3Object implements ValueWithLabels.ToValueWithLabel {

	@SerializedName("id")
	private @Nullable String id;

	@SerializedName("name")
	private @Nullable String name;

	@SerializedName("type")
	private @Nullable String type;

	/**
	 * For Gson, which sets the fields directly.
	 */
	protected CodeBeamerV3Object() {
	}

	public CodeBeamerV3Object(String id, String type) {
		this.id = id;
		this.type = type;
	}

	public CodeBeamerV3Object(String id, @Nullable String name, @Nullable String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		// String.valueOf turns a missing id into the text "null" instead of throwing, so the
		// result is never null.
		return String.valueOf(id);
	}

	public @Nullable String getName() {
		return name;
	}

	public @Nullable String getType() {
		return type;
	}

	/**
	 * The id as value, labelled with the name, or with the id when there is no name.
	 */
	@Override
	public ValueWithLabel toValueWithLabel() {
		return ValueWithLabel.create(getId(), name != null ? name : getId());
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(this).add("id", id).add("name", name).add("type", type).toString();
	}
}
