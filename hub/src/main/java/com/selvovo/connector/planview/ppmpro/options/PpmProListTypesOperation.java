/*
 * Supplies the fixed type choices, Tasks and Projects, with no server call. Other classes also use
 * the entity-type id constants and the TASKS_TYPE option.
 */
package com.selvovo.connector.planview.ppmpro.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List the possible options for the type field.
 */
public class PpmProListTypesOperation extends ListFieldOptionsOperation {

	// Instances of supported ENTITY OBJECT TYPES in PPM Pro
	public static final String PROJECTS_ID = "4";
	/**
	 * TASKS_ID is also used for the project-search type option and for the repository validation
	 * call.
	 */
	public static final String TASKS_ID = "5";
	public static final String PERSON_ID = "11";
	public static final String USER_ID = "23";

	public static final ValueWithLabel TASKS_TYPE = ValueWithLabel.create(TASKS_ID, "Tasks");
	/**
	 * Only Projects carries the CONTAINER_TYPE tag, which marks it as the type that holds other
	 * items.
	 */
	public static final ValueWithLabel PROJECTS_TYPE = ValueWithLabel.builder().id(PROJECTS_ID).label("Projects")
			.tag(StandardOptionTags.CONTAINER_TYPE).create();

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// PERSON_ID and USER_ID are not offered here. Only these two types are listed, and they
		// are sorted by label.
		return ImmutableList.of(TASKS_TYPE, PROJECTS_TYPE);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
