/*
 * Supplies the options for a field by listing every virtual folder in the workspace selected in
 * the current context, sorted by label. The workspace id is read from the context and a query for
 * all virtual-folder descendants is built. The project search runs that query, and the objects it
 * finds become value-label pairs.
 */
package com.selvovo.connector.tricentis.tosca.options;

import com.selvovo.artifacts.annotations.Blocking;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.tricentis.tosca.ToscaTypeEnum;
import com.selvovo.connector.tricentis.tosca.crud.ToscaObjectListRetriever;
import com.selvovo.connector.tricentis.tosca.rest.ToscaQueryBuilder;
import com.selvovo.connector.tricentis.tosca.schema.ToscaFieldTemplates;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ToscaListVirtualFolderOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Blocking
	@Override
	@Nullable
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		// The search is scoped to this workspace id, so the offered folders follow whichever
		// workspace is currently selected.
		String workspace = getContext().getAttributeChecked(ToscaFieldTemplates.WORKSPACE).getId();
		// The query has the form "=>SUBPARTS:" plus the type, so it matches folders at any depth.
		String query = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.TC_VIRTUAL_FOLDER);

		return ValueWithLabels.fromObjects(new ToscaObjectListRetriever(client, workspace).searchProject(query));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
