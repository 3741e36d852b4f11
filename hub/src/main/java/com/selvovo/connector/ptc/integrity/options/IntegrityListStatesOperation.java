/*
 * Lists the states offered for the status field of the type currently held in the operation's
 * context. It sends a 'viewtype' command for the context type's label. It then collects the ids of
 * the items under each returned item's 'stateTransitions' value and returns them as options in the
 * order found.
 */
package com.selvovo.connector.ptc.integrity.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandBuilder;
import com.selvovo.connector.ptc.integrity.model.IntegrityCommandRequest;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItem;
import com.selvovo.connector.ptc.integrity.model.IntegrityWorkItemsResponse;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Provides possible values for the state field.
 */
public class IntegrityListStatesOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient client;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// The type must already be present in the context, as it is read with getAttributeChecked.
		// The type's label, not its id, names the type in the command.
		ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);
		IntegrityCommandBuilder builder = IntegrityCommandBuilder.newIntegrityCommandBuilder(repository, "viewtype")
				.withSelection(type.getLabel());
		IntegrityCommandRequest request = builder.create();
		IntegrityWorkItemsResponse response = client.doCall("/2009/Generic/",
				IntegrityWorkItemsResponse.class, request);
		List<IntegrityWorkItem> workItems = response.getWorkItems();
		return getValueWithLabels(workItems);
	}

	private List<ValueWithLabel> getValueWithLabels(List<IntegrityWorkItem> workItems) {
		// Items without a stateTransitions value and transitions without an id are dropped. This
		// stream does not remove repeated ids, so a state listed under two items is passed on
		// twice.
		List<String> stateIds = workItems.stream()
				.map(item -> item.getIntegrityTypeValueByName("stateTransitions"))
				.filter(Objects::nonNull)
				.flatMap(value -> value.getWorkItems().stream())
				.map(item -> item.getId())
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		return ValueWithLabels.fromStrings(stateIds);
	}

	/**
	 * No sorting, so states keep the order in which they were collected.
	 */
	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
