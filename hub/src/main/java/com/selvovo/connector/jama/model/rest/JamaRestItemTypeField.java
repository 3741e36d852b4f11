package com.selvovo.connector.jama.model.rest;

import com.google.gson.annotations.SerializedName;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Gson placeholder for JSON response of a rest request to retrieve the fields in an item type.
 * 
 * 
 */
public class JamaRestItemTypeField {

	/**
	 * Describes one field of an item type as returned by the REST API.
	 */
	@SerializedName("id")
	private Long id;

	@SerializedName("name")
	private String name;

	@SerializedName("label")
	private String label;

	@SerializedName("fieldType")
	private String fieldType;

	/**
	 * Primitive booleans read as false when the key is missing from the JSON.
	 */
	@SerializedName("readOnly")
	private boolean readOnly;

	/**
	 * Only matters when readOnly is true: it tells whether the API may still write the field.
	 */
	@SerializedName("readOnlyAllowApiOverwrite")
	private boolean allowApiOverwrite;

	/**
	 * The pick-list id is kept as a string, even though the JSON key is "pickList".
	 */
	@SerializedName("pickList")
	private String pickListId;

	/**
	 * Present only for some field types, so both of the next fields may be null.
	 */
	@SerializedName("itemType")
	@Nullable
	private String itemType;

	@SerializedName("textType")
	@Nullable
	private String textType;

	/**
	 * @return Unique ID for entity.
	 */
	@Nullable
	public Long getId() {
		return id;
	}

	/**
	 * @return System name for the field.
	 */
	@Nullable
	public String getName() {
		return name;
	}

	/**
	 * @return Human-readable label for the field.
	 */
	@Nullable
	public String getLabel() {
		return label;
	}

	/**
	 * @return the type of the field.
	 */
	@Nullable
	public String getFieldType() {
		return fieldType;
	}

	/**
	 * @return true if the field is READ-ONLY.
	 */
	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * @return true if the read-only field may still be overwritten through the API.
	 */
	public boolean allowsApiOverwrite() {
		return allowApiOverwrite;
	}

	/**
	 * @return Identifier for item type
	 */
	@Nullable
	public String getItemType() {
		return itemType;
	}

	/**
	 * @return Pick-list id of the field.
	 */
	@Nullable
	public String getPickListId() {
		return pickListId;
	}

	/**
	 * @return the text type of the field.
	 */
	@Nullable
	public String getTextType() {
		return textType;
	}
}
