package com.selvovo.artifacts.spi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Binds the operations that list the options of fields, field by field.
 */
public class ListFieldOptionsOperationBinder {

	private final ListMultimap<Field<?>, Class<? extends ListFieldOptionsOperation>> bindings = ArrayListMultimap
			.create();

	ListFieldOptionsOperationBinder() {
	}

	/**
	 * Template bindings apply to every field of the template, whatever the field's identity.
	 */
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
		// fields are equal by identity: a field's binding holds for fields of its identity and template, so that
		// another type's field of the same identity (an epic's releases of a template, a theme's) keeps its own
		List<Class<? extends ListFieldOptionsOperation>> result = new ArrayList<>();
		// Field bindings come first, then template bindings, each in bind order; two fields
		// without a template count as having the same template.
		bindings.entries().stream().filter(binding -> binding.getKey().equals(field)
				&& Objects.equals(binding.getKey().getFieldTemplate(), field.getFieldTemplate()))
				.forEach(binding -> result.add(binding.getValue()));
		FieldTemplate<?> template = field.getFieldTemplate();
		if (template != null) {
			result.addAll(templateBindings.get(template));
		}
		return result;
	}
}
