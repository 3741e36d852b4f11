/*
 * Offers one fully qualified search per artifact type level and builds the form for each.
 * listSearchTypes gives every level except the primary planning level and the standard activity an
 * id of the form "fullyqualified-search.<typeId>". defineSearchDefinition later parses that suffix
 * back into a depth and returns one required string field per level, from the first level down to
 * that depth. Type ids are treated as integer depths, and both paths read the type options from
 * the artifact service in the order it returns them. handlesSearchType is the check used to send a
 * search type here.
 */
package com.selvovo.connector.planview.search;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.spi.artifact.DefineSearchDefinitionOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.PlanviewRepositoryStateProvider;
import com.selvovo.connector.planview.schema.PlanviewArtifactFields;
import com.selvovo.connector.planview.schema.PlanviewStandardActivitySchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * Operation for defining fully qualified depth-specific searches.
 */
public class PlanviewFullyQualifiedSearchDefinitionOperation extends DefineSearchDefinitionOperation {

	/**
	 * Field ids are this prefix plus the type id, for example "depth.2". The constant is
	 * package-visible so code in this package can find the entered values.
	 */
	static final String SEARCH_FIELD_PREFIX = "depth.";
	private static final String SEARCH_PREFIX = "fullyqualified-search.";

	@Inject
	private ArtifactService artifactService;

	@SuppressWarnings("deprecation")
	public static boolean handlesSearchType(SearchType searchType) {
		// Only the prefix is checked here; a suffix that is not a number shows up later as a
		// NumberFormatException in getTargetedTypeDepth.
		return searchType.getId().startsWith(
				SEARCH_PREFIX);
	}

	@Override
	protected List<Field<?>> defineSearchDefinition(SearchType searchType) {
		// Throws IllegalArgumentException if the search type does not belong to this operation.
		Preconditions.checkArgument(handlesSearchType(searchType));
		List<Field<?>> searchDefinition = new ArrayList<Field<?>>();
		int targetTypeDepth = getTargetedTypeDepth(searchType);

		Options types = getTypes(artifactService);

		// The loop stops at the first type deeper than the target, so it assumes the options come
		// in ascending depth order. Example: types 1, 2, 3, 4 with id "fullyqualified-search.3"
		// give fields depth.1, depth.2 and depth.3.
		for (ValueWithLabel type : types) {
			if (PlanviewStandardActivitySchema.STANDARD_ACTIVITY.equals(type)) {
				// these are the last attributes
				break;
			}
			// The standard activity is checked first because any other type id must parse as an
			// integer; if it does not, parseInt throws NumberFormatException.
			if (Integer.parseInt(type.getId()) <= targetTypeDepth) {
				searchDefinition.add(newFieldForType((type)));
			} else {
				break;
			}
		}

		return ImmutableList.copyOf(searchDefinition);
	}

	private static Field<?> newFieldForType(ValueWithLabel type) {
		return Fields.newStringField().identity(SEARCH_FIELD_PREFIX + type.getId()).label(type.getLabel()).required()
				.create();
	}

	static int getTargetedTypeDepth(SearchType searchType) {
		// Example: "fullyqualified-search.3" minus the 22-character prefix leaves "3", which gives
		// 3.
		return Integer.parseInt(searchType.getId().substring(SEARCH_PREFIX.length()));
	}

	public static List<SearchType> listSearchTypes(ArtifactService artifactService,
			RepositoryStateProvider repositoryStateProvider) {
		List<SearchType> searchTypes = new ArrayList<SearchType>();
		Options types = getTypes(artifactService);

		// Types are skipped with continue, not break, so every type other than the two excluded
		// ones gets a search type, whatever its position.
		for (ValueWithLabel type : types) {
			if (type.getId().equals(
					String.valueOf(PlanviewRepositoryStateProvider.getPrimaryPlanningLevel(repositoryStateProvider)))) {
				continue; // do not include the primary planning level
			}
			if (type.equals(PlanviewStandardActivitySchema.STANDARD_ACTIVITY)) {
				continue; // do not include STANDARD_ACTIVITY
			}
			searchTypes.add(newSearchType((type)));
		}

		return ImmutableList.copyOf(searchTypes);
	}

	private static Options getTypes(ArtifactService artifactService) {
		// Reads the options of the artifact TYPE field in the artifact schema scope; both listing
		// and defining use this call.
		return artifactService.listOptions(artifactService.getArtifactSchemaScope(), PlanviewArtifactFields.TYPE);
	}

	@SuppressWarnings("deprecation")
	private static SearchType newSearchType(ValueWithLabel type) {
		// Example: a type with id 3 and label Phase gives id "fullyqualified-search.3" and the
		// name "Fully qualified Phase search".
		SearchType searchType = SearchType.create(SEARCH_PREFIX + type.getId(), MessageFormat.format(
				"Fully qualified {0} search", type.getLabel()), MessageFormat.format(
				"Searches for a particular {0} in a project", type.getLabel()));
		return searchType;
	}

}
