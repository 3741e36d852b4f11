/*
 * Wraps a REST response's types list, which is returned as is and so may be null.
 */
package com.selvovo.connector.ptc.windchill.model.rest;

import java.util.List;

public class WindchillTypesResponse {

	private List<WindchillType> types;

	public List<WindchillType> getTypes() {
		return types;
	}
}
