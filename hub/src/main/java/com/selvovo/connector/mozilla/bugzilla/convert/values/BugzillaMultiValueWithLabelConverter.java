/*
 * Converts a multi-select value list into the list of its option ids, in list order. For the
 * keywords field of an artifact that is already created, the ids are wrapped in a
 * BugzillaArrayObject. In every other case the plain list is returned.
 */
package com.selvovo.connector.mozilla.bugzilla.convert.values;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.mozilla.bugzilla.model.BugzillaArrayObject;
import com.selvovo.connector.mozilla.bugzilla.schema.BugzillaArtifactSchema;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Converts a list of values with labels to their ids; keywords of existing artifacts are wrapped in an array object.
 */
public class BugzillaMultiValueWithLabelConverter implements ToModelValueConverter<List<ValueWithLabel>, Object> {

	@Override
	@Nullable
	public Object toModelValue(final Entity entity, final Field<List<ValueWithLabel>> field,
			final List<ValueWithLabel> valueWithLabels) {
		final List<String> multiValues = valueWithLabels.stream().map(ValueWithLabel::getId).collect(Collectors.toList());

		// The cast to Artifact is reached only for KEYWORDS, because && stops at a false first
		// operand.
		if (BugzillaArtifactSchema.KEYWORDS.equals(field) && ((Artifact) entity).isCreated()) {
			return new BugzillaArrayObject(multiValues);
		}

		return multiValues;
	}

}
