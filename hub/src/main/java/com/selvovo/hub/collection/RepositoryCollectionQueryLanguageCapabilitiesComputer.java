/*
 * Produces a human-readable text report of what query-language search a collection's artifact
 * service supports. The service is resolved from the collection's repository handle. A schema
 * scope is then filled from the collection's exemplar partition, first to check whether
 * query-language search is supported at all and then to fetch the capabilities. The report is laid
 * out as headers separated by blank lines, with each detail on its own indented line:
 * logical-expression settings first, then every supported field with its operators.
 */
package com.selvovo.hub.collection;

import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.EntityAttributeCopier;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.search.ConditionOperator;
import com.selvovo.artifacts.search.LogicalExpressionCapabilities;
import com.selvovo.artifacts.search.QueryLanguageCapabilities;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Computes information about query language capabilities
 */
@Component
public class RepositoryCollectionQueryLanguageCapabilitiesComputer {

	private final ArtifactServiceLocator artifactServiceLocator;
	private final CollectionPartitionService collectionPartitionService;

	/**
	 * Lays out the report text: headers are separated from earlier text by a blank line, and body
	 * lines follow on their own line indented by four spaces.
	 */
	private static class CapabilitiesStringBuilder {
		private final StringBuilder stringBuilder = new StringBuilder();

		public void appendHeader(String string) {
			// Only the first header skips the blank-line separator, so the report never starts
			// with empty lines.
			if (stringBuilder.length() != 0) {
				newLine();
				newLine();
			}
			stringBuilder.append(string);
		}

		public void appendBody(String string) {
			// For example, appendHeader("A:") then appendBody("x") yields "A:\n    x".
			newLine();
			indent();
			stringBuilder.append(string);
		}

		@Override
		public String toString() {
			return stringBuilder.toString();
		}

		private void newLine() {
			stringBuilder.append("\n");
		}

		private void indent() {
			stringBuilder.append("    ");
		}
	}

	@Inject
	RepositoryCollectionQueryLanguageCapabilitiesComputer(ArtifactServiceLocator artifactServiceLocator,
			CollectionPartitionService collectionPartitionService) {
		this.artifactServiceLocator = artifactServiceLocator;
		this.collectionPartitionService = collectionPartitionService;
	}

	/**
	 * When the service lacks query-language search, the result is a single sentence instead of a
	 * report. Each helper below resolves the service and rebuilds the schema scope again, so one
	 * supported call performs those lookups twice.
	 */
	public String computeCapabilitiesSupportString(RepositoryCollection collection) {
		if (!supportsQueryLanguageSearch(collection)) {
			return "Collection \"" + collection.getName() + "\" does not support query language search";
		}
		QueryLanguageCapabilities capabilities = getQueryLanguageCapabilities(collection);
		CapabilitiesStringBuilder builder = new CapabilitiesStringBuilder();
		builder.appendHeader("Query language search capabilities for collection \"" + collection.getName() + "\"");
		appendLogicalExpressionCapabilities(builder, capabilities);
		appendFieldOperatorSupportCapabilities(builder, capabilities);
		return builder.toString();
	}

	private void appendLogicalExpressionCapabilities(CapabilitiesStringBuilder builder,
			QueryLanguageCapabilities capabilities) {
		LogicalExpressionCapabilities expressionCapabilities = capabilities.getExpressionCapabilities();

		builder.appendHeader("Logical expression capabilities:");
		builder.appendBody("And is supported: " + expressionCapabilities.isAndSupported());
		builder.appendBody("Or is supported: " + expressionCapabilities.isOrSupported());
		builder.appendBody("Sub expressions are supported: " + expressionCapabilities.supportsSubExpressions());
		builder.appendBody("Nesting limit is: " + expressionCapabilities.getNestingLimit());
	}

	private void appendFieldOperatorSupportCapabilities(CapabilitiesStringBuilder builder,
			QueryLanguageCapabilities capabilities) {
		builder.appendHeader("Supported query language fields and operators:");
		// Fields are sorted by logIdentity so the report order does not depend on the order in
		// which the capabilities return them.
		capabilities.getSupportedFields().stream().sorted(Comparator.comparing(Field::logIdentity)).forEach(
				field -> {
					appendFieldOperatorSupport(builder, field, capabilities);
				});
	}

	private void appendFieldOperatorSupport(CapabilitiesStringBuilder builder, Field<?> field,
			QueryLanguageCapabilities capabilities) {
		List<ConditionOperator> supportedOperators = capabilities.getSupportedOperators(field);
		// Operator enum names are joined by commas with no spaces, in the order the capabilities
		// return them; a field with no operators prints as its identity followed by ": " and
		// nothing else.
		builder.appendBody(field.logIdentity() + ": "
				+ supportedOperators.stream().map(Enum::name).collect(Collectors.joining(",")));
	}

	private QueryLanguageCapabilities getQueryLanguageCapabilities(RepositoryCollection collection) {
		return getArtifactService(collection).newQueryLanguageBuilder(getArtifactSchemaScope(collection))
				.getCapabilities();
	}

	private boolean supportsQueryLanguageSearch(RepositoryCollection collection) {
		return getArtifactService(collection).getArtifactServiceCapabilities(getArtifactSchemaScope(collection))
				.supportsQueryLanguageSearch();
	}

	private ArtifactSchemaScope getArtifactSchemaScope(RepositoryCollection collection) {
		ArtifactService artifactService = getArtifactService(collection);
		// The exemplar partition supplies the attribute values that define the schema scope used
		// for both the support check and the capabilities.
		CollectionPartition exemplarPartition = collectionPartitionService.getExemplarCollectionPartition(collection);
		ArtifactSchemaScope scope = artifactService.getArtifactSchemaScope();
		// Copies the exemplar partition's attributes onto every target field of the scope,
		// skipping missing target fields rather than failing, before the scope is handed to the
		// service.
		EntityAttributeCopier.from(exemplarPartition).to(scope).allTargetFields().skipMissingTargetFields().copy();
		return scope;
	}

	private ArtifactService getArtifactService(RepositoryCollection collection) {
		return artifactServiceLocator.getArtifactService(collection.getRepositoryHandle());
	}
}
