/*
 * Base options operation that lists a field's choices from lookups that subclasses supply. The
 * field's lookup type id selects either the releases or the matching option list, and each lookup
 * becomes a value-label pair in source order.
 */
package com.selvovo.connector.jama.options;

import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.jama.JamaFieldPropertyKeys;
import com.selvovo.connector.jama.model.JamaBasicObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public abstract class JamaListFieldOptionsOperation extends ListFieldOptionsOperation {

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String lookupTypeId = field.getPropertyChecked(JamaFieldPropertyKeys.KEY_LOOKUP_TYPE_ID);

		// The literal id Release goes to getReleases; any other id, for example a picklist id,
		// goes to getOptions.
		List<JamaBasicObject> lookups = lookupTypeId.equals("Release") ? getReleases() : getOptions(lookupTypeId);
		if (lookups.isEmpty()) {
			return Collections.emptyList();
		}
		// Lookups that convert to null are dropped, and the result is an immutable list.
		return FluentIterable.from(lookups).transform(new JamaLookupToValueWithLabel()).filter(Predicates.notNull())
				.toList();
	}

	protected abstract List<JamaBasicObject> getReleases();

	protected abstract List<JamaBasicObject> getOptions(String lookupTypeId);

	/**
	 * No reordering, so options keep the order the subclass returned.
	 */
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
