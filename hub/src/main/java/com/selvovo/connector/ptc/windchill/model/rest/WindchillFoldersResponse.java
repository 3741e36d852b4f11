/*
 * Wraps the folder list of a REST response; a missing items list is read as empty.
 */
package com.selvovo.connector.ptc.windchill.model.rest;

import java.util.Collections;
import java.util.List;

public class WindchillFoldersResponse {

	private List<WindchillFolder> items;

	public List<WindchillFolder> getFolders() {
		return items == null ? Collections.<WindchillFolder> emptyList() : items;
	}
}
