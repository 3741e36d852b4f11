/*
 * Reads the workspace id from the context, searches that workspace's project for objects of one
 * fixed type, and turns each match into an option.
 */
package com.selvovo.connector.tricentis.tosca.migration;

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

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Lists every test case virtual folder in the context's workspace, sorted by label; unlike the
 * container options, the artifact type plays no part.
 */
public class ToscaLegacyListVirtualFolderOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient client;

	@Override
	@Nullable
	@Blocking
	protected List<ValueWithLabel> listOptions(Field<?> field) {
		String workspace = getContext().getAttributeChecked(ToscaLegacyFieldTemplates.WORKSPACE)
				.getId();
		// The query ignores the field argument, so every field this operation serves gets the same
		// choices.
		String query = new ToscaQueryBuilder().allChildrenOfType(ToscaTypeEnum.TC_VIRTUAL_FOLDER);

		// Each found object becomes one option, and a new retriever is built on every call, so
		// nothing is kept between calls.
		return ValueWithLabels.fromObjects(new ToscaObjectListRetriever(client, workspace).searchProject(query));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
