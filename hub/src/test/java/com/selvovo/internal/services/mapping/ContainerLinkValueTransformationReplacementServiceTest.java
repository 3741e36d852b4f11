package com.selvovo.internal.services.mapping;

import static org.assertj.core.api.Assertions.assertThat;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.hub.collection.RepositoryCollection;
import com.selvovo.hub.context.HubContext;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.error.ApplicationErrorService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueMappingValueFormatter;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiValueWithLabelAppendValueTransformation;

import org.junit.jupiter.api.Test;

/**
 * The replacement of a transformation whose collection field has become a container link.
 */
class ContainerLinkValueTransformationReplacementServiceTest {

	private final ArtifactHandleWithSummaryProvider summaries = mock(ArtifactHandleWithSummaryProvider.class);
	private final ValueMappingValueFormatter formatter = mock(ValueMappingValueFormatter.class);

	@Test
	void anAppendFromAFieldThatBecameAContainerLinkIsReplacedByAnAppend() {
		ValueTransformationRegistry registry = mock(ValueTransformationRegistry.class);
		when(registry.getTransformationBuilderById(anyString())).thenAnswer(call -> builder(call.getArgument(0)));
		HubContextService contexts = mock(HubContextService.class);
		when(contexts.create(any())).thenReturn(HubContext.empty());
		ContainerLinkValueTransformationReplacementService replacements = new ContainerLinkValueTransformationReplacementService(
				registry, mock(ApplicationErrorService.class), contexts);

		ValueTransformation<?, ?> replacement = replacements.findReplacement(
				ValueWithLabelToMultiValueWithLabelAppendValueTransformation.builder(formatter).create(),
				Fields.newContainerLinkField().identity("release").create(),
				Fields.newMultiValueWithLabelField().identity("releases").create(), mock(RepositoryCollection.class))
				.get();

		assertThat(replacement.getId()).isEqualTo("append-handle-backed-container-link-to-multi-value-with-label");
	}

	/**
	 * The container link to multi select builders as registered; every other replacement of the table
	 * gets a builder of types of its own.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private ValueTransformationBuilder<?, ?, ?> builder(String id) {
		if (id.equals("append-handle-backed-container-link-to-multi-value-with-label")) {
			return HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation.builder(summaries, formatter);
		} else if (id.equals("artifact-link-backed-container-link-to-multi-value-with-label")) {
			return HandleBasedContainerLinkToMultiValueWithLabelValueTransformation.builder(summaries, formatter);
		}
		ValueTransformationBuilder other = mock(ValueTransformationBuilder.class);
		when(other.getSourceType()).thenReturn(mock(ValueType.class));
		return other;
	}
}
