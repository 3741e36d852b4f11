/*
 * Holds one activity record read from a REST response: its id, the related item, a start index and
 * a date.
 */
package com.selvovo.connector.jama.model.rest;

import java.util.Date;

import org.eclipse.jdt.annotation.Nullable;

public class JamaActivity {

	private Long id;
	private Long item;
	private Long startIndex;
	private Date date;

	@Nullable
	public Long getId() {
		return id;
	}

	@Nullable
	public String getItemId() {
		return String.valueOf(item);
	}

	@Nullable
	public Long getStartIndex() {
		return startIndex;
	}

	/**
	 * Returns a copy so callers cannot change the stored date; a missing date makes this throw
	 * NullPointerException.
	 */
	public Date getDate() {
		return new Date(date.getTime());
	}

}
