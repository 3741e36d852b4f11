/*
 * Gson-mapped item from a reference table. Its sys_id serves as the NamedItem id and the name
 * column as the label. Columns gathered into the attributes map through @DynamicAttributes can be
 * read by key through getDisplayFieldName, which lets a caller pick whichever display column a
 * table has.
 */
package com.selvovo.connector.servicenow.servicedesk.model;

import com.google.common.collect.ImmutableList;
import com.google.gson.annotations.SerializedName;
import com.selvovo.artifacts.rest.json.DynamicAttributes;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList.ReferenceItemList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents an item from a reference table on the Service Desk instance.
 */
@SuppressWarnings("unused")
public class ReferenceItem extends StandardQueryRecord<ReferenceItemList> implements NamedItem {
    private static final List<String> FIELDS = ImmutableList.of("name");

    @SerializedName("name")
    private Object name;

    @DynamicAttributes
    private final Map<String, Object> attributes = new LinkedHashMap<>();

    @Override
    @Nullable
    public String getId() {
        return getSysId();
    }

    @Override
    @Nullable
    public String getLabel() {
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(name, null);
    }

    @Nullable
    public String getDisplayFieldName(@Nullable String displayFieldKey) {
        // A null or unknown key finds no entry, and that null is passed to the retriever with a
        // null default, so the result is null.
        Object displayFieldValue = attributes.get(displayFieldKey);
        return ServiceDeskValueRetriever.retrieveValueFromObjectWithDefaultValue(displayFieldValue, null);
    }

    @Override
    @NonNull
    public Class<ReferenceItemList> getListClass() {
        return ReferenceItemList.class;
    }

	@Override
    @NonNull
	protected List<String> getFieldNames() {
		return FIELDS;
	}
}
