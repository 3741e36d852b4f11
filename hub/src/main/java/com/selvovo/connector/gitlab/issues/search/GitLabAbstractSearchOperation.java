/*
 * Adapts a typed search to the framework's SearchArtifactOperation. The framework entry point
 * reads the selected artifact type from the search definition, wraps the visitor in a Consumer,
 * and hands both to the subclass's typed performSearch. Each result the subclass gives to that
 * consumer becomes a partial artifact builder holding revision, title and formatted IID plus the
 * selected type, which is then passed to the visitor.
 */
package com.selvovo.connector.gitlab.issues.search;

import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.gitlab.issues.convert.GitLabToEntityValueConverter;
import com.selvovo.connector.gitlab.issues.model.GitLabConvertableModel;
import com.selvovo.connector.gitlab.issues.schema.GitLabFields;

import java.util.function.Consumer;

import javax.inject.Inject;

public abstract class GitLabAbstractSearchOperation<T> extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;

	@Override
	protected void performSearch(SearchDefinition searchDefinition, SearchResultVisitor visitor) {
		ValueWithLabel artifactType = getSelectedArtifactType(searchDefinition);
		performSearch(searchDefinition, acceptArtifactsOfTypeUsingVisitor(artifactType, visitor));
	}

	abstract public void performSearch(SearchDefinition searchDefinition, Consumer<T> visitor);

	private ValueWithLabel getSelectedArtifactType(SearchDefinition searchDefinition) {
		return searchDefinition.getAttributeChecked(ArtifactFields.TYPE);
	}

	@SuppressWarnings("unchecked")
	private Consumer<T> acceptArtifactsOfTypeUsingVisitor(ValueWithLabel type, SearchResultVisitor visitor) {
		// The type is captured once, so every result of one search is labelled with the same
		// selected type.
		Consumer<T> consumer = artifact -> visitor.accept(partialArtifactBuilderFor(artifact, type));
		return consumer;
	}

	private PartialArtifactBuilder partialArtifactBuilderFor(T artifact, ValueWithLabel artifactType) {
		PartialArtifactBuilder builder = partialArtifactBuilder(GitLabFields.REVISION, GitLabFields.TITLE,
				GitLabFields.FORMATTED_IID);
		// The type comes from the search definition, not from the model being converted.
		builder.setAttribute(ArtifactFields.TYPE, artifactType);
		// The cast requires each result to be a GitLabConvertableModel; any other T raises
		// ClassCastException when the consumer is called.
		return new GitLabToEntityValueConverter(conversions.forEntity(builder), (GitLabConvertableModel) artifact,
				builder).convertOntoEntity(PartialArtifactBuilder.class);
	}

}
