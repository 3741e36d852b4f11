/*
 * Lists resolution options only when the artifact's status is not open. It reuses the parent's
 * server lookup and drops options whose id is empty.
 */
package com.selvovo.connector.mozilla.bugzilla.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;

public class BugzillaListResolutionOptionsOperation extends BugzillaListFieldOptionsOperation {
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The status may be missing from the context; null counts as not open, so resolutions are
		// still fetched.
		ValueWithLabel status = getContext().getAttribute(BugzillaArtifactSchema.STATUS);
		if (currentStatusIsOpen(status)) {
			return Collections.emptyList();
		}
		List<ValueWithLabel> retrievedOptions = getOptionsFromServer(field);
		return getRelevantResolutionOptions(retrievedOptions).collect(Collectors.toList());
	}

	private boolean currentStatusIsOpen(@Nullable ValueWithLabel status) {
		// Open only when the property reads "true" ignoring case; an absent property gives false
		// through Boolean.valueOf.
		return status != null && Boolean.valueOf(status.getProperty("prop.is-an-open-status"));
	}

	/**
	 * Removes options whose id is the empty string, for example ids "" and "X" give only "X".
	 */
	Stream<ValueWithLabel> getRelevantResolutionOptions(List<ValueWithLabel> retrievedOptions) {
		return retrievedOptions.stream().filter(option -> isNotEmpty(option));
	}

	private boolean isNotEmpty(ValueWithLabel option) {
		return !option.getId().isEmpty();
	}
}
