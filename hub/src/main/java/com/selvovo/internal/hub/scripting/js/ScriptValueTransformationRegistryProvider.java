/*
 * Builds two value transformation registries for scripts: one turns script-side values such as
 * label strings, ISO 8601 date strings, person id strings, URIs, numbers, HTML strings and comment
 * maps into entity values, and the other turns entity values back into strings, longs and maps.
 * Each call builds its registry from a builder newly requested from the injected factory.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.internal.hub.scripting.js.comments.CommentsToMapsValueTransformation;
import com.selvovo.internal.hub.scripting.js.comments.MapsToCommentsValueTransformation;
import com.selvovo.internal.hub.scripting.js.transform.TestParametersToMapsValueTransformation;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Provides the registries that converts to/from entity artifacts and map artifacts. The registry produced from this
 * factory understand these two particualr data formats (and no more).
 */
@Component
public class ScriptValueTransformationRegistryProvider {
	private final ValueTransformationRegistryBuilderFactory builderFactory;

	@Inject
	public ScriptValueTransformationRegistryProvider(final ValueTransformationRegistryBuilderFactory builderFactory) {
		this.builderFactory = checkNotNull(builderFactory);
	}

	/**
	 * Numbers can become durations, longs or strings here, and comment maps become comments
	 * through the added transformation.
	 */
	public ValueTransformationRegistry getToEntityRegistry() {
		return builderFactory.createBuilder().stringToValueWithLabelByLabel().stringToMultiValueWithLabelByLabel()
				.stringsToMultiValueWithLabelByLabel().stringToDateIso8601().stringToPersonHandle()
				.stringsToMultiPersonHandle().stringToUri().longToDuration().doubleToDuration().doubleToLong()
				.htmlStringToRichText().copyDefaults().doubleToString().longToString()
				.addTransformation(MapsToCommentsValueTransformation.class).create();
	}

	/**
	 * Besides comments, this direction also turns test parameters into maps, a conversion with no
	 * counterpart in the entity registry.
	 */
	public ValueTransformationRegistry getToMapRegistry() {
		return builderFactory.createBuilder().valueWithLabelToLabelString().multiValueWithLabelToLabelStrings()
				.dateToStringIso8601().personToIdString().multiPersonToMultiIdString().durationToLong()
				.richTextToHtmlString().uriToString().copyDefaults()
				.addTransformation(CommentsToMapsValueTransformation.class)
				.addTransformation(TestParametersToMapsValueTransformation.class).create();
	}
}
