package com.selvovo.services.rest.model;

/**
 * Rest model that represents a change detection field that resolves to a collection
 */
public class RestCollectionChangeDetectionField {

	/**
	 * The nested change detection field
	 */
	private final RestField field;
	/**
	 * The collectionId the nested change detection field would resolve to for a link
	 */
	private final String collectionId;
	/**
	 * A label for the collectionId
	 */
	private final String collectionLabel;

	/**
	 * All three values are stored exactly as passed, with no null checks.
	 */
	public RestCollectionChangeDetectionField(
			RestField field, String collectionId, String collectionLabel) {
		super();
		this.field = field;
		this.collectionId = collectionId;
		this.collectionLabel = collectionLabel;
	}

	public RestField getField() {
		return field;
	}

	public String getCollectionId() {
		return collectionId;
	}

	public String getCollectionLabel() {
		return collectionLabel;
	}

}
