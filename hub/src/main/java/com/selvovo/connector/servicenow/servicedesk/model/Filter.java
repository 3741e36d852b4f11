/*
 * Gson-mapped model of a sys_filter row holding a saved filter's expression and title. Both are
 * kept as raw objects and converted to strings on read.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.FilterList;

import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * 
 * Represents a record for sys_filter in the ServiceNow instance.
 * 
 */
@SuppressWarnings("unused")
public class Filter extends SingleTableStandardQueryRecord<FilterList> {
    private static final String FILTER = "filter";

    private static final String TITLE = "title";

    private static final List<String> FIELDS = ImmutableList.of(FILTER, TITLE);

    @SerializedName(FILTER)
    private Object filterExpression;

    @SerializedName(TITLE)
    private Object title;

	@Nullable
	public String getFilterExpression() {
		// Defaults to an empty string rather than null, so callers get "" when the expression is
		// absent.
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(filterExpression, "");
	}

	@Nullable
	public String getTitle() {
		return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(title, null);
	}

	/**
	 * For callers that require a title: Preconditions.checkNotNull throws NullPointerException
	 * when getTitle yields null, instead of passing the null on.
	 */
	public String getTitleChecked() {
		return Preconditions.checkNotNull(getTitle());
	}

	@Override
	@NonNull
    public Class<FilterList> getListClass() {
        return FilterList.class;
    }

    @Override
    @NonNull
	public String getTableName() {
		return "sys_filter";
	}

	@Override
    @NonNull
	protected List<String> getFieldNames() {
		return FIELDS;
	}
}
