/*
 * Gson model of a TestRail test plan as a list of entries, each holding runs; a missing entries
 * list reads as empty.
 */
package com.selvovo.connector.gurock.testrail.model;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

public class TestRailPlan {

	@SerializedName("entries")
	private List<TestRailEntry> entries;

	public List<TestRailEntry> getEntries() {
		return this.entries == null ? Collections.<TestRailEntry> emptyList() : this.entries;
	}
}
