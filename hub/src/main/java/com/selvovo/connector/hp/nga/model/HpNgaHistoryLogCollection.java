/*
 * Holds history logs read from the JSON data array; the getter returns an unmodifiable view, or an
 * empty list when data is absent.
 */
package com.selvovo.connector.hp.nga.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class HpNgaHistoryLogCollection {

	@SerializedName("data")
	private List<HpNgaHistoryLog> historyLogs;

	public List<HpNgaHistoryLog> getHistoryLogs() {
		return historyLogs == null ? Collections.<HpNgaHistoryLog> emptyList() : Collections.unmodifiableList(historyLogs);
	}

}
