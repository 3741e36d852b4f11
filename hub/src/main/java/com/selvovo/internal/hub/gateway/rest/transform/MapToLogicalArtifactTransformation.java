/*
 * Builds a LogicalArtifact from a map by filling a working copy made from the configured artifact
 * model and converting that copy at the end. It adds the relationship and web-link transformations
 * to the inherited registry. Any transformation builder that takes a ModelFieldRepository is
 * configured with the collection's entry for the source field being mapped. The web-link
 * transformations it registers read this working copy back from the context target.
 */
package com.selvovo.internal.hub.gateway.rest.transform;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.artifactmodel.ArtifactModel;
import com.selvovo.hub.artifactmodel.ArtifactModelService;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.artifactmodel.LogicalArtifactWorkingCopy;
import com.selvovo.hub.gateway.source.ModelFieldRepository;
import com.selvovo.hub.gateway.source.RestCollection;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.Optional;

import javax.inject.Provider;

public class MapToLogicalArtifactTransformation extends RestMapToEntityTransformation<LogicalArtifactWorkingCopy, LogicalArtifact> {

	private final ArtifactModel artifactModel;
	private final RestCollection restCollection;

	public MapToLogicalArtifactTransformation(ArtifactModelService artifactModelService, RestCollection restCollection,
			Provider<ValueTransformationRegistryBuilderFactory> registryBuilderFactory, ArtifactModel artifactModel) {
		super("map-to-logical-artifact", "Map To Logical Artifact", ValueType.create(LogicalArtifact.class),
				artifactModelService, registryBuilderFactory);
		this.artifactModel = Preconditions.checkNotNull(artifactModel);
		this.restCollection = Preconditions.checkNotNull(restCollection);
	}

	@Override
	protected LogicalArtifact createEntity(LogicalArtifactWorkingCopy workingCopy) {
		return workingCopy.toLogicalArtifact();
	}

	@Override
	protected LogicalArtifactWorkingCopy createWorkingCopy(ValueTransformationContext context) {
		// The context is not used; every call starts from a new working copy of the same artifact
		// model.
		return artifactModel.createWorkingCopy();
	}

	@Override
	ValueTransformationRegistryBuilder registryBuilder() {
		// Adds the single and multi relationship builders, which still need a repository
		// configuration, and the web-link list transformation, which needs none.
		return super.registryBuilder()
				.addTransformationBuilder(MultiMapToMultiArtifactLinkTransformation.Builder.class)
				.addTransformationBuilder(MapToArtifactLinkValueTransformation.Builder.class)
				.addTransformation(MultiMapToMultiWebLinkTransformation.class);
	}

	@Override
	protected void configureValueTransformation(Field<?> sourceField, ValueTransformationBuilder<?, ?, ?> valueTransformationBuilder) {
		// Only builders whose configuration type is ModelFieldRepository are configured, which is
		// what the unchecked cast below relies on; all others are left as they are.
		if (valueTransformationBuilder.getConfigurationType().equals(ModelFieldRepository.class)) {
			configureArtifactLinkTransformation(
					sourceField,
					(ValueTransformationBuilder<ModelFieldRepository, ?, ?>) valueTransformationBuilder);
		}
	}

	private void configureArtifactLinkTransformation(Field<?> sourceField,
			ValueTransformationBuilder<ModelFieldRepository, ?, ?> valueTransformationBuilder) {
		// Picks the collection entry whose field id equals the source field's identity; if several
		// match, findAny may return any of them, and no match fails validation with the field's
		// log identity.
		Optional<ModelFieldRepository> modelFieldRepository = Preconditions.checkNotNull(restCollection.getModelFieldRepositories())
				.stream()
				.filter(mfr -> mfr.getFieldId().equals(sourceField.getIdentity()))
				.findAny();
		WebServicePreconditions.validate(modelFieldRepository.isPresent(), "Relationship field repository is missing for {0}", sourceField.logIdentity());

		valueTransformationBuilder.configure(modelFieldRepository.get());
	}

}
