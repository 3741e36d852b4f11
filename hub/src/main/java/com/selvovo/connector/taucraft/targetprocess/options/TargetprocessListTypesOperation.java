/*
 * Builds the options of a Targetprocess type field from three REST reads: the Assignables meta,
 * the paged list of all entity types and, only when the field depends on another field, the
 * practices of the chosen process. The entity types and process types go into a
 * TargetprocessListTypesHelper, which turns the meta's resource description items and then its
 * reference fields into labelled values carrying the type path and entity type id. The two lists
 * are joined in that order and returned unmodifiable, and no sorting is applied afterwards.
 */
package com.selvovo.connector.taucraft.targetprocess.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.UriUtil;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessAssignableEntity;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntityType;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessEntityTypes;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessMetaResponse;
import com.selvovo.connector.taucraft.targetprocess.model.TargetprocessType;
import com.selvovo.connector.taucraft.targetprocess.schema.TargetprocessFieldTemplates;
import com.selvovo.connector.taucraft.targetprocess.search.TargetprocessPaginationStrategy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * This class is responsible for retrieving the names and URI's of the supported Targetprocess REST types
 * 
 */
public class TargetprocessListTypesOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		List<ValueWithLabel> options = new ArrayList<>();

		TargetprocessMetaResponse metaResponse = getAssignablesMetaItems();
		// Arguments run left to right, so the process request (if any) comes before the entity
		// type request; the helper throws a ConnectorException when a supported type has no
		// matching entity type.
		TargetprocessListTypesHelper helper = new TargetprocessListTypesHelper(field, getTypesInProcess(field),
				getAllEntityTypes());

		// Resource description items are limited to the types of the current process when the
		// field has a dependency.
		options.addAll(
				helper.buildValueWithLabelListFromResourceDescriptionItems(metaResponse.getResourceDescriptionItems()));
		// Reference fields are not filtered by process, only by whether the type is supported.
		options.addAll(helper
				.buildValueWithLabelListFromResourceItems(metaResponse.getPropertiesDescription().getReferenceFields()));

		return Collections.unmodifiableList(options);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		// Keeps the build order, so description item types stay ahead of reference field types.
		return OptionsOrdering.none();
	}

	private TargetprocessMetaResponse getAssignablesMetaItems() {
		return client.doGet("/Assignables/meta?format=json", TargetprocessMetaResponse.class);
	}

	/**
	 * Get the TP types that are mapped to the TP 'practices' in the current process.
	 * 
	 * @param field the 'type' field
	 * @return the list of implemented TP types, empty if the field has no dependency
	 */
	private List<String> getTypesInProcess(Field<?> field) {
		// Without a dependency the helper ignores this list, so the process request is skipped
		// entirely.
		if (field.dependsOn() == null) {
			return ImmutableList.of();
		}
		String processId = getContext().getAttributeChecked(TargetprocessFieldTemplates.PROCESS)
				.getId();
		// The process id fills {id}, e.g. id 13 gives
		// /Processes/13?format=json&include=[practices[name,id]].
		String url = UriUtil.replaceUriVariables("/Processes/{id}?format=json&include=[practices[name,id]]", processId);
		TargetprocessAssignableEntity processEntity = client.doGet(url, TargetprocessAssignableEntity.class);
		// Each practice name maps to zero or more types; the lists are flattened, so a type shared
		// by two practices appears twice.
		return processEntity.getPractices().stream()
				.flatMap(p -> TargetprocessType.getTypesInPractice(p.getName()).stream()).collect(Collectors.toList());
	}

	private List<TargetprocessEntityType> getAllEntityTypes() {
		// All pages are fetched and each page's types are concatenated into one list.
		return client.doGetPaged("/entitytypes?format=json&include=[name,id]", TargetprocessEntityTypes.class,
				new TargetprocessPaginationStrategy(), TargetprocessEntityTypes::getTypes);
	}
}
