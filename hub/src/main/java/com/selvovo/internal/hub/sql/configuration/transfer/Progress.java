/*
 * Adds up copied record counts against a total and turns them into a whole-number percentage.
 */
package com.selvovo.internal.hub.sql.configuration.transfer;

import com.google.common.base.Preconditions;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Describes the progress made transferring the database datasets from source to target.
 */
class Progress {

	@Nullable
	private Integer totalRecords = null;
	private int recordsCopied = 0;

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	public void recordsCopied(int recordsCopied) {
		this.recordsCopied += recordsCopied;
	}

	/**
	 * No total gives 0, and a total of 0 or below gives 100, so an empty database counts as
	 * finished; otherwise the result is rounded down, as in 7 of 30 giving 700/30 = 23.
	 */
	public int getProgressPrecentage() {
		if (totalRecords == null) {
			return 0;
		}
		if (Preconditions.checkNotNull(totalRecords) <= 0
				|| recordsCopied >= Preconditions.checkNotNull(totalRecords)) {
			return 100;
		}
		return 100 * recordsCopied / totalRecords;
	}

}
