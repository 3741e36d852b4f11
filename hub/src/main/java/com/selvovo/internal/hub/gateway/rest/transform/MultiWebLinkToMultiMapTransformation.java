/*
 * Turns a list of web links into a list of maps by handing each link to
 * RestEntityToMapTransformation in list order. This is the opposite direction of the
 * map-to-web-link transformations. A null list is returned as null and an empty list as an empty
 * list.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class MultiWebLinkToMultiMapTransformation extends ValueTransformation<List<WebLink>, List<Map>> {

	private final RestEntityToMapTransformation entityToMapTransformation;

	@Inject
	protected MultiWebLinkToMultiMapTransformation(RestEntityToMapTransformation entityToMapTransformation) {
		super("multi-weblink-to-multi-map", "Web Links To Maps", ValueType.createMultiValueType(WebLink.class),
				ValueType.createMultiValueType(Map.class));
		this.entityToMapTransformation = Preconditions.checkNotNull(entityToMapTransformation);
	}

	@Override
	@Nullable
	public List<Map> transform(ValueTransformationContext context, @Nullable List<WebLink> value)
			throws ValidationException {
		if (value == null) {
			return null;
		}
		// One map per link at the same position; an exception on any link ends the whole
		// conversion.
		return value.stream().map((WebLink webLink) -> entityToMapTransformation.transform(context, webLink)).collect(Collectors.toList());
	}

	/**
	 * No configuration is involved, so the builder just wraps this instance.
	 */
	@Override
	public ValueTransformationBuilder<?, List<WebLink>, List<Map>> copy() {
		return ValueTransformationBuilder.of(this);
	}

}
