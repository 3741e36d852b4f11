/*
 * A predicate that decides whether a field's metadata stays in a type's schema. Null metadata is
 * rejected. Otherwise the field must pass both a sys_user check and an sc_req_item check, and each
 * check passes automatically for other type IDs. Whether the schema is for creation changes which
 * fields are dropped.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;

class ServiceDeskFieldFilterBasedOnType implements Predicate<ServiceDeskFieldMetadata> {

	/**
	 * These field names are dropped only from the sys_user creation schema.
	 */
	private static final List<String> USER_FIELDS_CREATED_ONLY = ImmutableList.of("notification", "accumulated_roles");

	/**
	 * True when the filter serves the schema for creating records rather than reading them.
	 */
	private final boolean isCreationSchema;

	private final ValueWithLabel type;

	public ServiceDeskFieldFilterBasedOnType(ValueWithLabel type, boolean creationSchema) {
		this.type = type;
		this.isCreationSchema = creationSchema;
	}

	@Override
	public boolean test(@Nullable ServiceDeskFieldMetadata metadata) {
		if (metadata == null) {
			return false;
		}
		return (isSupportedForUserTable(metadata) && isSupportedForRequestedItemTable(metadata));
	}

	/**
	 * For sys_user, "password_needs_reset" is always dropped, and the listed names are dropped
	 * only when building the creation schema. For example, "notification" with isCreationSchema
	 * false is kept, but with true it is dropped.
	 */
	private boolean isSupportedForUserTable(ServiceDeskFieldMetadata metadata) {
		if (type.getId().equals("sys_user")) {

			boolean excludedFromCreationSchema = isCreationSchema && USER_FIELDS_CREATED_ONLY.contains(
					metadata.getName());
			boolean isPassword = "password_needs_reset".equals(metadata.getName());

			return ((!isPassword) && (!excludedFromCreationSchema));
		}
		return true;
	}

	/**
	 * Applies only to the creation schema of sc_req_item. Every other combination keeps the field.
	 */
	private boolean isSupportedForRequestedItemTable(ServiceDeskFieldMetadata metadata) {
		if (isCreationSchema && type.getId().equals("sc_req_item")) {
			// remove cat_item field from the creation schema
			return !ServiceDeskFieldTemplates.CATALOG_ITEM.getIdentity().equals(metadata.getName());
		}
		return true;
	}

}
