/*
 * Deserializes a single item-type response: a meta section plus one JamaItemType under data,
 * either of which may be null.
 */
package com.selvovo.connector.jama.model.rest;

import com.selvovo.connector.jama.model.JamaItemType;

import org.eclipse.jdt.annotation.Nullable;

public class JamaItemTypeResponse {

	@Nullable
	private JamaRestMeta meta;
	@Nullable
	private JamaItemType data;
	
	@Nullable
	public JamaRestMeta getMeta() {
		return meta;
	}
	
	@Nullable
	public JamaItemType getData() {
		return data;
	}
}
