/*
 * Defines the paging shape of an error listing: a total count, an offset, a page size and a
 * possibly null list of errors.
 */
package com.selvovo.services.rest.model.api;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ApplicationErrors {
	public abstract int getTotal();

	public abstract int getOffset();

	public abstract int getPageSize();

	@Nullable
	public abstract List<? extends RestApiApplicationError> getErrors();
}
