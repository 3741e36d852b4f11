/*
 * Supplies collection options by sending a collections query through the inherited SOAP helper and
 * mapping each returned collection to an option. The option's value is the collection's numeric id
 * as text and its label is the collection's name. Collections without an id are dropped, and the
 * resulting options are sorted by label.
 */
package com.selvovo.connector.serena.dimensionsrm.options;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.serena.dimensionsrm.model.CollectionEx;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListCollectionsExRequest;
import com.selvovo.connector.serena.dimensionsrm.model.soap.ListCollectionsExResponse;

import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class SdrmListCollectionsOperation extends SdrmListOperation {

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {

		ListCollectionsExResponse response = retrieveOptions(new ListCollectionsExRequest(),
				ListCollectionsExResponse.class);

		return transformItems(response.getResult().getItems());
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

	protected List<ValueWithLabel> transformItems(List<CollectionEx> list) {
		return FluentIterable.from(list).transform(new Function<CollectionEx, ValueWithLabel>() {

			@Override
			@Nullable
			public ValueWithLabel apply(@Nullable CollectionEx input) {
				// A null list element throws, while a collection with a null id is silently
				// skipped.
				CollectionEx collection = Preconditions.checkNotNull(input);

				Long id = collection.getId();
				if (id != null) {
					return ValueWithLabel.create(Long.toString(id), collection.getName());
				}
				// This null is removed by the notNull filter below, so a collection with a null id
				// never reaches the caller.
				return null;
			}
		}).filter(Predicates.notNull()).toList();
	}

}
