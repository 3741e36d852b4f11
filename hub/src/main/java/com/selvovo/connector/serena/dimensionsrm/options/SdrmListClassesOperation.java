/*
 * Supplies the options for the artifact type field from the server's class definitions. It sends a
 * class query through the inherited SOAP helper and keeps only classes that have an id. Each class
 * becomes an option whose value is its numeric id as text and whose label is its name. The class's
 * title and description attribute ids are attached as properties, and the options are sorted by
 * label.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.ClassDefEx;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryClassesExRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.QueryClassesExResponse;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmListClassesOperation extends SdrmListOperation {

	private static class ItemToValueWithLabelFunction implements Function<ClassDefEx, ValueWithLabel> {

		@Override
		@Nullable
		public ValueWithLabel apply(@Nullable ClassDefEx input) {
			// A null element throws here instead of being skipped; only a class with a null id is
			// left out.
			ClassDefEx item = Preconditions.checkNotNull(input);

			Long id = item.getId();
			if (id != null) {
				Map<String, String> properties = new HashMap<String, String>();
				properties.put("Title Field for Class", Integer.toString(item.getTitleAttrId()));
				properties.put("Description Field for Class", Integer.toString(item.getDescriptionAttrId()));

				return ValueWithLabel.create(Long.toString(id), item.getName(), properties);
			}
			// Returning null marks the class for removal; transformItems filters these out after
			// the transform.
			return null;
		}
	}

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		QueryClassesExResponse response = retrieveOptions(new QueryClassesExRequest(), QueryClassesExResponse.class);

		return transformItems(getClasses(response));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	protected List<ValueWithLabel> transformItems(List<ClassDefEx> items) {
		// The filter must run before toList, since Guava's immutable lists reject null elements.
		return FluentIterable.from(items).transform(new ItemToValueWithLabelFunction())
				.filter(Predicates.notNull()).toList();
	}

	public List<ClassDefEx> getClasses(QueryClassesExResponse response) {
		return response.getResult().getItems();
	}

}
