package com.selvovo.connector.bmc.remedy.model.soap;

import com.selvovo.artifacts.soap.SoapBody;

import java.util.List;

/**
 * Lets callers read entries of any list-query response alike, typed by entry subclass.
 */
public abstract class AbstractQueryListResponse<T extends QueryListResponseEntry> extends SoapBody {
	public abstract List<T> getResponseEntries();
}
