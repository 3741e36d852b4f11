package com.selvovo.internal.hub.sync.services;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.hub.artifactevent.LogicalArtifactProvider;
import com.selvovo.hub.artifactmodel.LogicalArtifact;
import com.selvovo.hub.collection.RepositoryCollection;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Applies transforms and transformers for a given attribute value of an artifact.
 * 
 */
@Component
public class EntityFieldTransformValueTransformationApplier {
	private final LogicalArtifactProvider logicalArtifactProvider;

	@Inject
	EntityFieldTransformValueTransformationApplier(LogicalArtifactProvider logicalArtifactProvider) {
		this.logicalArtifactProvider = logicalArtifactProvider;
	}

	/**
	 * Transform the attribute value according to the mapping rules between the source and target.
	 * 
	 * @param <T>
	 *            the attribute type
	 * @param attributeValue
	 *            the attribute value
	 * @param field
	 *            the field on which to apply the mapping
	 * @param sourceArtifact
	 *            the source artifact for the attribute value
	 * @param sourceCollection
	 *            the source collection for the source artifact
	 * 
	 * @return the transformed attribute value; the type of this value is the same as the input attribute value
	 */
	public <T> T transformField(T attributeValue, FieldTemplate<T> field, Artifact sourceArtifact,
			RepositoryCollection sourceCollection) {

		// The value is set on a working copy of the source artifact so the mapping sees it in the
		// context of the source's other attributes; the source artifact itself is not passed to
		// the provider.
		Artifact inputArtifact = createInputArtifact(attributeValue, field, sourceArtifact);

		LogicalArtifact outputArtifact = transformToLogicalArtifact(inputArtifact, sourceCollection);

		// Read back with the same template, so the result keeps the input's type; fails if the
		// logical artifact lacks the attribute.
		return outputArtifact.getAttributeChecked(field);
	}

	private <T> Artifact createInputArtifact(T attributeValue, FieldTemplate<T> field, Artifact sourceArtifact) {
		return sourceArtifact.createWorkingCopy().setAttribute(field, attributeValue).toArtifact();
	}

	private LogicalArtifact transformToLogicalArtifact(Artifact artifact, RepositoryCollection sourceCollection) {
		return logicalArtifactProvider.computeLogicalArtifactFromArtifact(artifact, sourceCollection);
	}

}
