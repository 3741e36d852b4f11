/*
 * Converts search definitions between the service model and the REST model in both directions. It
 * also handles a "summary" search, which travels as a REST search definition whose entity holds
 * schema-scope fields plus a summary field. Outgoing conversions wrap the search type's id and
 * label and an entity built by EntityMarshaller, with or without field options. Incoming
 * conversions take a SearchDefinition or ArtifactSchemaScope from the ArtifactService and copy the
 * REST entity's attributes into it, strictly or leniently depending on isLenient. The summary
 * field is removed on the way in and appended on the way out, so the schema scope itself never
 * holds it.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.SearchType;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.EntityMarshaller;
import com.selvovo.services.rest.model.RestEntity;
import com.selvovo.services.rest.model.RestField;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestSchema;
import com.selvovo.services.rest.model.RestSearchDefinition;
import com.selvovo.services.rest.model.converters.OptionsStrategy;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Inject;

import lombok.Value;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class SearchDefinitionConverter {
	
	@Value
	public static class SummarySearchDefinition {
		ArtifactSchemaScope artifactSchemaScope;
		@Nullable String summary;
	}
	
	/**
	 * Search type sent with every summary search definition built by
	 * convertSummarySearchDefinitionToRest. It is a REST option only and never goes through
	 * toService.
	 */
	public static final RestOption SUMMARY_SEARCH_TYPE = new RestOption("hub.summary.search", "Search by Summary");

	private final EntityMarshaller entityMarshaller;

	@Inject
	SearchDefinitionConverter(EntityMarshaller entityMarshaller) {
		this.entityMarshaller = checkNotNull(entityMarshaller);
	}

	/**
	 * An empty Optional yields null rather than an empty RestSearchDefinition. The entity is
	 * marshalled without options, so field choice lists are left out.
	 */
	public RestSearchDefinition convert(Optional<SearchDefinition> optionalSearchDefinition) {
		checkNotNull(optionalSearchDefinition, "Must provide an optionalSearchDefinition");
		return optionalSearchDefinition.map(searchDefinition -> new RestSearchDefinition(toRest(searchDefinition.getSearchType()),
				entityMarshaller.toRestEntity(searchDefinition, OptionsStrategy.withoutOptions()))).orElse(null);
	}

	/**
	 * NB: This method converts a service model to a rest model, including field options.
	 */
	@Nullable
	public RestSearchDefinition convertWithOptions(Optional<SearchDefinition> optionalSearchDefinition,
			ArtifactService artifactService) {
		checkNotNull(optionalSearchDefinition, "Must provide an optionalSearchDefinition");
		checkNotNull(artifactService, "Must provide an artifactService");
		// Same shape as convert, except the OptionsStrategy is bound to this definition and to
		// artifactService, which the option lookup is given. An empty Optional again yields null.
		return optionalSearchDefinition.map(searchDefinition -> new RestSearchDefinition(toRest(
						searchDefinition.getSearchType())
				, entityMarshaller.toRestEntity(searchDefinition, OptionsStrategy.withOptions(searchDefinition, artifactService)))).orElse(null);
	}

	public Optional<SearchDefinition> convert(@Nullable RestSearchDefinition rest,
			ArtifactService artifactService, boolean isLenient) {
		checkNotNull(artifactService, "Must provide an artifactService");
		// A null REST definition gives an empty Optional, not an exception.
		return Optional.ofNullable(rest)
				.map(restSearchDefinition -> {
					// Both the option's value and label must be non-null, or toService fails with
					// a NullPointerException.
					SearchType type = toService(restSearchDefinition.getSearchType());
					// The service instance comes from artifactService for this type and is then
					// filled in place. It must exist before marshalling can copy attributes into
					// it.
					SearchDefinition definition = artifactService.getSearchDefinition(type);
					marshalToMutableEntity(restSearchDefinition.getEntity(), definition, artifactService, isLenient);
					return definition;
				});
	}
	
	/**
	 * Splits the REST entity into the summary text and everything else. For example, an entity
	 * with schema fields [summary, x] and attributes {summary identity: "foo", x: 1} gives summary
	 * "foo". Field x and attribute x are then marshalled into the artifact schema scope.
	 */
	public SummarySearchDefinition convertSummarySearchDefinitionToService(RestSearchDefinition searchDefinition,
			ArtifactService artifactService, boolean isLenient) {
		// Read from the Optional, so a null entity gives a null summary and reaches the
		// empty-Optional handling below.
		Optional<RestEntity> searchDefinitionEntity = Optional.ofNullable(searchDefinition.getEntity());
		// The cast throws ClassCastException if the summary attribute holds a non-String value. A
		// missing attribute or a missing entity gives null.
		String summary = (String) searchDefinitionEntity.map(e -> e.getAttribute(StandardFields.SUMMARY.getIdentity())).orElse(null);
		// Optional.map turns a null schema or null field list into an empty Optional, and
		// Optional.stream makes that an empty list. Fields are dropped by their standard field id,
		// and a null id is kept.
		List<RestField> schemaScopeFields = searchDefinitionEntity.map(RestEntity::getSchema).map(RestSchema::getFields)
				.stream().flatMap(List::stream)
				.filter(f -> isNotSummaryField(f.getStandardFieldId()))
				.collect(Collectors.toList());
		// Attributes are filtered by key. The keys come from a Map, so toMap never sees a
		// duplicate key.
		Map<String, Object> schemaScopeAttributes = 
				searchDefinitionEntity.map(RestEntity::getAttributes).map(Map::entrySet)
				.stream().flatMap(Collection::stream).filter(e -> isNotSummaryField(e.getKey()))
				.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue));
		
		// A fresh entity holds only the non-summary fields and attributes, so the marshaller never
		// receives the summary.
		RestEntity restSchemaScope = new RestEntity();
		restSchemaScope.setSchema(new RestSchema(schemaScopeFields));
		restSchemaScope.setAttributes(schemaScopeAttributes);
		// The schema scope comes from artifactService and is filled in place by the next call,
		// then returned with the summary.
		ArtifactSchemaScope schemaScope = artifactService.getArtifactSchemaScope();
		marshalToMutableEntity(restSchemaScope, schemaScope, artifactService, isLenient);
		return new SummarySearchDefinition(schemaScope, summary);
	}

	/**
	 * Marshals the schema scope with options, then rebuilds its schema with a summary field
	 * appended last. The summary value is set as an attribute even when it is null.
	 */
	public RestSearchDefinition convertSummarySearchDefinitionToRest(SummarySearchDefinition summarySearchDefinition,
			ArtifactService artifactService) {
		RestEntity searchDefinitionEntity =  entityMarshaller.toRestEntity(summarySearchDefinition.getArtifactSchemaScope(),
				OptionsStrategy.withOptions(summarySearchDefinition.getArtifactSchemaScope(), artifactService));
		RestField summaryField = new RestField(StandardFields.SUMMARY);
		// The type is the name of the String value type, so the summary is described to clients as
		// a text field.
		summaryField.setType(ValueType.create(String.class).getName());
		RestSchema schemaWithSummaryField = new RestSchema(ImmutableList.<RestField>builder()
				.addAll(checkNotNull(searchDefinitionEntity.getSchema()).getFields()).add(summaryField).build());
		searchDefinitionEntity.setSchema(schemaWithSummaryField);
		searchDefinitionEntity.setAttribute(summaryField.getId(), summarySearchDefinition.getSummary());
		return new RestSearchDefinition(SUMMARY_SEARCH_TYPE, searchDefinitionEntity);
	}

	/**
	 * A null id counts as "not summary", so fields without a standard field id pass the filters.
	 */
	private boolean isNotSummaryField(@Nullable String id) {
		return !StandardFields.SUMMARY.getIdentity().equals(id);
	}

	private RestOption toRest(SearchType type) {
		return new RestOption(type.getId(), type.getLabel());
	}
	
	/**
	 * Rebuilds a SearchType from the option's value as id and its label. Either one being null
	 * throws NullPointerException.
	 */
	private SearchType toService(RestOption restType) {
		String id = checkNotNull(restType.getValue());
		String label = checkNotNull(restType.getLabel());
		return SearchType.create(id, label);
	}

	/**
	 * Chooses the marshaller's lenient or strict copy; what each accepts is defined by
	 * EntityMarshaller.
	 */
	private void marshalToMutableEntity(RestEntity restEntity, MutableEntity mutableEntity, ArtifactService artifactService,
			boolean isLenient) {
		if (isLenient) {
			entityMarshaller.marshalToMutableEntityLenient(restEntity, mutableEntity, artifactService);
		} else {
			entityMarshaller.marshalToMutableEntity(restEntity, mutableEntity, artifactService);
		}
	}
}
