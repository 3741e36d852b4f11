/*
 * Lists the resolution options offered when a bug changes status. It fetches the options through
 * the parent's getOptionsFromServer and keeps those that the parent's getRelevantResolutionOptions
 * selects. From those it also drops the option whose id is DUPLICATE.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListTransitionResolutionOptionsOperation extends BugzillaListResolutionOptionsOperation {

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		List<ValueWithLabel> retrievedOptions = getOptionsFromServer(field);
		return getRelevantResolutionOptions(retrievedOptions).collect(Collectors.toList());
	}

	@Override
	Stream<ValueWithLabel> getRelevantResolutionOptions(List<ValueWithLabel> retrievedOptions) {
		return super.getRelevantResolutionOptions(retrievedOptions).filter(this::isNotDuplicateOf);
	}

	/**
	 * The id comparison is exact and case-sensitive, so an id spelled in different case still
	 * passes the filter.
	 */
	private boolean isNotDuplicateOf(ValueWithLabel option) {
		return !option.getId().equals("DUPLICATE");
	}

}
