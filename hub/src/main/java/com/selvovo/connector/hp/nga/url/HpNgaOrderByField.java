package com.selvovo.connector.hp.nga.url;

/**
 * Class along with the <b>HpNgaOrderByDirection</b> enum to express ordering of HpNga REST query parameters.
 */
final class HpNgaOrderByField {

	/**
	 * Holds no validation itself; orderBy in HpNgaQueryUrlBuilder rejects a null field ID or
	 * direction before construction.
	 */
	private final String fieldId;
	private final HpNgaOrderByDirection direction;

	public HpNgaOrderByField(final String fieldId, final HpNgaOrderByDirection direction) {
		this.fieldId = fieldId;
		this.direction = direction;
	}

	public String getFieldId() {
		return fieldId;
	}

	public HpNgaOrderByDirection getDirection() {
		return direction;
	}

}
