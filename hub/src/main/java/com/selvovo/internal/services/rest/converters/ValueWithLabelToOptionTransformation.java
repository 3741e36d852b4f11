/*
 * Registered transformation that turns a labelled value into a REST option, carrying its id, label
 * and standard tags. transform passes null through, and copy hands this instance to
 * ValueTransformationBuilder.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.StandardOptionTag;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestStandardOptionTag;

import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueWithLabelToOptionTransformation extends ValueTransformation<ValueWithLabel, RestOption> {

	public ValueWithLabelToOptionTransformation() {
		// Declares ValueWithLabel as the input type and RestOption as the output type to the base
		// transformation.
		super("value-with-label-to-option", "Option to Option", ValueType.create(ValueWithLabel.class), ValueType
				.create(RestOption.class));
	}

	@Override
	@Nullable
	public RestOption transform(ValueTransformationContext context, @Nullable ValueWithLabel value)
			throws ValidationException {
		if (value == null) {
			return null;
		}

		return new RestOption(value.getId(), value.getLabel(), transformOptionTags(value.getTags()));
	}

	@Override
	public ValueTransformationBuilder<?, ValueWithLabel, RestOption> copy() {
		return ValueTransformationBuilder.of(this);
	}

	@Nullable
	private Set<RestStandardOptionTag> transformOptionTags(Set<StandardOptionTag> tags) {
		// An empty tag set becomes null rather than an empty set, so REST options without tags
		// carry no tag set at all.
		if (tags.isEmpty()) {
			return null;
		}
		// Each tag keeps its identity and label; the result is a set, so the tags' iteration order
		// is not preserved.
		return tags.stream()
				.map(tag -> new RestStandardOptionTag(tag.getIdentity(), tag.getLabel()))
				.collect(Collectors.toSet());
	}

}
