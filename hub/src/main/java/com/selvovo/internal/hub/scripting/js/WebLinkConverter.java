/*
 * Converts web links between entity form and string maps with the keys location and label.
 * toWebLink builds a WebLink from such a map using a builder obtained for the transformation
 * context, and toWebLinkMap goes the other way into an immutable map. convertWebLinks rewrites, in
 * a copy of a transformed artifact map, each field whose component type is WebLink from a list of
 * WebLinks to a list of these maps.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static java.util.Collections.unmodifiableMap;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.WebLinkFields;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.transform.links.ValueTransformationWebLinkBuilderFactory;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class WebLinkConverter {

	private final ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory;

	@Inject
	public WebLinkConverter(ValueTransformationWebLinkBuilderFactory webLinkBuilderFactory) {
		this.webLinkBuilderFactory = checkNotNull(webLinkBuilderFactory);
	}

	public WebLink toWebLink(ValueTransformationContext context, Map<String, String> webLinkMap) {
		checkNotNull(context, "Must provide a context");
		checkNotNull(webLinkMap, "Must provide a webLinkMap");
		// A location key mapped to null fails here too, so location is non-null later; URI.create
		// can still throw IllegalArgumentException on a malformed string.
		checkArgument(hasLocation(webLinkMap), "webLinkMap must specify location");

		WebLinkBuilder builder = webLinkBuilderFactory.newWebLinkBuilder(context);
		return populateWebLink(builder, webLinkMap).create();
	}

	public Map<String, String> toWebLinkMap(WebLink webLink) {
		checkNotNull(webLink, "Must provide a webLink");
		ImmutableMap.Builder<String, String> builder = ImmutableMap.builder();
		return populateWebLink(builder, webLink).build();
	}

	public Map<String, Object> convertWebLinks(Map<String, Object> transformedArtifact, Entity artifact) {
		checkNotNull(transformedArtifact, "Must provide a transformedArtifact");
		checkNotNull(artifact, "Must provide an artifact");
		// Works on a copy, so the caller's map is left unchanged; the result is an unmodifiable
		// view of that copy.
		final Map<String, Object> transformedArtifactWorkingCopy = new HashMap<String, Object>(transformedArtifact);
		FieldIterable.from(artifact).componentType(WebLink.class).stream().map(Field::getIdentity)
				.forEach(fieldId -> convertMultiWebLinkField(transformedArtifactWorkingCopy, fieldId));
		return unmodifiableMap(transformedArtifactWorkingCopy);
	}

	private void convertMultiWebLinkField(final Map<String, Object> transformedArtifactWorkingCopy, final String fieldId) {
		// Unchecked cast: the value of a web link field is taken to be a list of WebLink; a
		// missing or null entry is left as it is.
		final List<WebLink> links = (List<WebLink>) transformedArtifactWorkingCopy.get(fieldId);
		if (links != null) {
			final List<Map<String, String>> webLinkMaps = links.stream().map(this::toWebLinkMap)
					.collect(Collectors.toList());
			transformedArtifactWorkingCopy.put(fieldId, webLinkMaps);
		}
	}

	// ------------------------------------ Private Methods -------------------------------------------------------- //

	private ImmutableMap.Builder<String, String> populateWebLink(ImmutableMap.Builder<String, String> builder,
			WebLink webLink) {
		URI location = checkNotNull(webLink.getLocation());
		// Location is always written; the label only when present, so an unlabelled link yields a
		// map with the location key alone.
		builder.put("location", location.toString());
		if (hasLabel(webLink)) {
			builder.put("label", webLink.getLabel());
		}
		return builder;
	}

	private WebLinkBuilder populateWebLink(WebLinkBuilder builder, Map<String, String> webLink) {
		builder.setLocation(URI.create(getLocation(webLink)));
		// The label is copied only if the map has the key and the target schema defines a label
		// field.
		if (hasLabel(webLink) && hasLabel(builder)) {
			builder.setLabel(getLabel(webLink));
		}
		return builder;
	}

	private boolean hasLocation(Map<String, String> webLink) {
		return webLink.containsKey("location") && webLink.get("location") != null;
	}

	private boolean hasLabel(Map<String, String> webLink) {
		return webLink.containsKey("label");
	}

	private boolean hasLabel(WebLinkBuilder webLink) {
		return webLink.getSchema().hasField(WebLinkFields.LABEL);
	}

	private boolean hasLabel(WebLink webLink) {
		// Needs both a label field in the schema and a non-empty value; for example, a link with
		// an empty label maps to location only.
		return webLink.getSchema().hasField(WebLinkFields.LABEL) && !webLink.isAttributeEmpty(WebLinkFields.LABEL);
	}

	private String getLocation(Map<String, String> webLink) {
		return webLink.get("location");
	}

	private String getLabel(Map<String, String> webLink) {
		return webLink.get("label");
	}

}
