/*
 * Converts a list of maps into web links by sending each map through MapToWebLinkTransformation in
 * list order. The collected links are then merged by a LogicalWebLinksMerger built from the same
 * context, and the merged result is returned. Each link is built from the context target, so the
 * whole list needs a logical artifact working copy as that target.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.LogicalWebLinksMerger;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class MultiMapToMultiWebLinkTransformation extends ValueTransformation<List<Map>, List<WebLink>> {

	private final MapToWebLinkTransformation transformation;

	@Inject
	MultiMapToMultiWebLinkTransformation(MapToWebLinkTransformation transformation) {
		super("multi-map-to-multi-weblink", "Maps To Web Links", ValueType.createMultiValueType(Map.class),
				ValueType.createMultiValueType(WebLink.class));
		this.transformation = transformation;
	}

	@Override
	@Nullable
	public List<WebLink> transform(ValueTransformationContext context, @Nullable List<Map> value) throws ValidationException {
		// Null input stays null, while an empty list still goes through the merger.
		if (value == null) {
			return null;
		}

		return value.stream()
				.map(entry -> {
					// Rejects a null element before it reaches the single-map transformation.
					WebServicePreconditions.validateNotNull(entry, "Web Link must not be null.");
					return entry;
				})
				.map(entry -> transformation.transform(context, entry))
				.collect(Collectors.collectingAndThen(Collectors.toList(), LogicalWebLinksMerger.usingLinksFrom(context)::merge));
	}

	/**
	 * No configuration is involved, so the builder just wraps this instance.
	 */
	@Override
	public ValueTransformationBuilder<?, List<Map>, List<WebLink>> copy() {
		return ValueTransformationBuilder.of(this);
	}

}
