package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

/**
 * Shared paging view of list queries, so callers can read any request's window.
 */
public abstract class AbstractQueryListRequest extends SoapBody {
	public abstract long getStartRecord();

	public abstract long getMaxLimit();
}
