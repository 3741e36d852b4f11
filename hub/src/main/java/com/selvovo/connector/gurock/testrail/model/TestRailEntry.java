/*
 * Gson model of one test plan entry holding its runs; a missing runs list reads as empty, so
 * callers can iterate directly.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class TestRailEntry {

	@SerializedName("runs")
	private List<TestRailItem> runs;

	public List<TestRailItem> getRuns() {
		return runs == null ? Collections.<TestRailItem> emptyList() : runs;
	}

}
