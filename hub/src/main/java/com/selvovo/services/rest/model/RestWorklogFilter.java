package com.selvovo.services.rest.model;

import java.time.LocalDate;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Date range of the worklogs that flow; either end may be open (null).
 */
public class RestWorklogFilter {

	@Nullable
	private final LocalDate startDate;

	@Nullable
	private final LocalDate endDate;

	/**
	 * Both fields are final and LocalDate is immutable, so the range never changes after
	 * construction.
	 */
	public RestWorklogFilter(@Nullable LocalDate startDate, @Nullable LocalDate endDate) {
		this.startDate = startDate;
		this.endDate = endDate;
	}

	@Nullable
	public LocalDate getStartDate() {
		return startDate;
	}

	@Nullable
	public LocalDate getEndDate() {
		return endDate;
	}

}
