/*
 * Wires GitLab conversion classes into a ValueConversionConfiguration supplied by the caller.
 * configure delegates to two private helpers, each of which calls registerConverter once per
 * converter class, and then registers the null value strategy. All registrations go to that one
 * configurable object, and the helpers hold no state of their own. Classes rather than instances
 * are passed, so creating the converters is left to the configuration.
 */
package com.selvovo.connector.gitlab.issues.convert;

import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabCommentToPayloadConverter;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabListOfStringsToListOfVWLConverter;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabListValueWithLabelToPayloadConverter;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabNoteToCommentConverter;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabNullValueStrategy;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabProjectIdToValueWithLabelConverter;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabUriHostResolverConversion;
import com.selvovo.connector.gitlab.issues.convert.values.GitLabUserToPersonHandleConverter;
import com.selvovo.connector.gitlab.issues.convert.values.epics.GitLabEpicCompositeRevisionBuilder;
import com.selvovo.connector.gitlab.issues.convert.values.issues.GitLabIssueCompositeRevisionBuilder;
import com.selvovo.connector.gitlab.issues.convert.values.issues.GitLabIssueLinksToArtifactLinksConverter;

/**
 * Registers every GitLab value converter: converters from the model to entities, converters from
 * entities to the payload, and the null value strategy.
 */
public class GitLabValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {

	/**
	 * Overrides the Configurator hook for the ValueConversionConfiguration type, passing the
	 * received object unchanged to both helpers.
	 */
	@Override
	public void configure(ValueConversionConfiguration configurable) {
		// Registration follows a fixed sequence: entity-side converters, then payload-side
		// converters, then the null value strategy.
		registerToEntityConverters(configurable);
		registerToPayloadConverters(configurable);
		configurable.registerNullValueStrategy(GitLabNullValueStrategy.class);
	}

	/**
	 * Converters that turn GitLab model values into entity attributes, including the composite
	 * issue and epic revision builders.
	 */
	private void registerToEntityConverters(ValueConversionConfiguration configurable) {
		configurable.registerConverter(GitLabListOfStringsToListOfVWLConverter.class);
		configurable.registerConverter(GitLabNoteToCommentConverter.class);
		configurable.registerConverter(GitLabUriHostResolverConversion.class);
		configurable.registerConverter(GitLabUserToPersonHandleConverter.class);
		// The composite revision builders go through the same registerConverter call as the plain
		// value converters.
		configurable.registerConverter(GitLabIssueCompositeRevisionBuilder.class);
		configurable.registerConverter(GitLabEpicCompositeRevisionBuilder.class);
		configurable.registerConverter(GitLabIssueLinksToArtifactLinksConverter.class);
		configurable.registerConverter(GitLabProjectIdToValueWithLabelConverter.class);
	}

	/**
	 * Converters that build payload values; GitLabMultiPersonConverter supplies the user id list
	 * used for assignees.
	 */
	private void registerToPayloadConverters(ValueConversionConfiguration configurable) {
		// Payload-side converters are kept in a separate helper from the entity-side ones, though
		// both use the same registration method.
		configurable.registerConverter(GitLabCommentToPayloadConverter.class);
		configurable.registerConverter(GitLabListValueWithLabelToPayloadConverter.class);
		// This class is referenced without an import, so it lives in the same package as the
		// configurator.
		configurable.registerConverter(GitLabMultiPersonConverter.class);
	}
}
