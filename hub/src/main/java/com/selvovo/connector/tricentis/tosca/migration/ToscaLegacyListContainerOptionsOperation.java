/*
 * Lists the candidate containers of a legacy Tosca artifact as labelled options, sorted by label.
 * It takes the workspace id and the Tosca type from the operation context and looks up the
 * container type for that artifact type. It then builds a search query for the pair and runs it in
 * the workspace through the injected REST client.
 */
package com.selvovo.connector.tricentis.tosca.migration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.ToscaUtils;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.model.ToscaObject;
import com.selvovo.connector.tricentis.tosca.options.ToscaListContainerOptionsQueryRetriever;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaLegacyListContainerOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromObjects(findAll());
	}

	private List<ToscaObject> findAll() {
		String workspace = getContext().getAttributeChecked(ToscaLegacyFieldTemplates.WORKSPACE)
				.getId();

		ToscaTypeEnum toscaType = ToscaUtils.getToscaType(getContext());

		// An artifact type with no container type fails here with a NullPointerException that
		// names the type, before any query is sent.
		ToscaTypeEnum containerType = Preconditions.checkNotNull(toscaType.getContainerType(),
				"No container type associated with artifact type " + toscaType);

		String query = new ToscaListContainerOptionsQueryRetriever().getQuery(toscaType, containerType);

		return new ToscaObjectListRetriever(client, workspace).searchProject(query);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
