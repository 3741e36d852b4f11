package com.selvovo.artifacts.spi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the operations that list the options of fields, field by field.
 */
public class ListFieldOptionsOperationBinder {

	private final ListMultimap<Field<?>, Class<? extends ListFieldOptionsOperation>> bindings = ArrayListMultimap
			.create();

	ListFieldOptionsOperationBinder() {
	}

	private final ListMultimap<FieldTemplate<?>, Class<? extends ListFieldOptionsOperation>> templateBindings = ArrayListMultimap
			.create();

	public void bind(Class<? extends ListFieldOptionsOperation> operation, Field<?> field) {
		bindings.put(field, operation);
	}

	/**
	 * Binds the operation to the fields of the template.
	 */
	public void bind(Class<? extends ListFieldOptionsOperation> operation, FieldTemplate<?> template) {
		templateBindings.put(template, operation);
	}

	public boolean hasOperationBinding(Field<?> field) {
		return !getBindings(field).isEmpty();
	}

	List<Class<? extends ListFieldOptionsOperation>> getBindings(Field<?> field) {
		List<Class<? extends ListFieldOptionsOperation>> result = new ArrayList<>(bindings.get(field));
		FieldTemplate<?> template = field.getFieldTemplate();
		if (template != null) {
			result.addAll(templateBindings.get(template));
		}
		return result;
	}
}
