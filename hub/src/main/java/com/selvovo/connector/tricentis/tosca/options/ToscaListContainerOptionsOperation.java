/*
 * Supplies the options for a container field as one flat list. findAll reads the workspace and
 * Tosca type from the context and requires the type to have a container type. It then gets a query
 * from ToscaListContainerOptionsQueryRetriever and runs it as a project search. The resulting
 * objects become labelled values, ordered by label.
 */
package com.selvovo.connector.tricentis.tosca.options;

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
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListContainerOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Blocking
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		return ValueWithLabels.fromObjects(findAll());
	}

	private List<ToscaObject> findAll() {
		String workspace = getContext().getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();

		ToscaTypeEnum toscaType = ToscaUtils.getToscaType(getContext());

		// Fails with a message naming the artifact type when it has no container type, before any
		// query is sent.
		ToscaTypeEnum containerType = Preconditions.checkNotNull(toscaType.getContainerType(),
				"No container type associated with artifact type " + toscaType);

		// Folder-like types get their own all-folders query, and other types fall back to all
		// children of the container type.
		String query = new ToscaListContainerOptionsQueryRetriever().getQuery(toscaType, containerType);

		return new ToscaObjectListRetriever(client, workspace).searchProject(query);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
