/*
 * Lists every project through a find-entity SOAP call on entity type "4". The call requests the
 * summary field so that each project gets a readable label, and the options are sorted by label.
 */
package com.selvovo.connector.planview.ppmpro.options;

import com.google.inject.Inject;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.planview.ppmpro.model.PpmProEntityObject;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityRequest;
import com.selvovo.connector.planview.ppmpro.model.PpmProFindEntityResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

/**
 * List the possible options for the project field.
 */
public class PpmProListProjectsOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient soapClient;

	public static final String PROJECT_SUMMARY_FIELD_ID = "436";

	@SuppressWarnings("resource")
	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// "4" is the same value as PpmProListTypesOperation.PROJECTS_ID. No value pairs are added,
		// so no filter is applied to the projects.
		PpmProFindEntityRequest payload = new PpmProFindEntityRequest("4");
		// Asks for the summary field so that getElementValueById can read it back for each result.
		payload.addFieldRequest(PROJECT_SUMMARY_FIELD_ID);

		List<PpmProEntityObject> results = soapClient.doCall(PpmProFindEntityResponse.class, payload)
				.getEntityObject();
		List<ValueWithLabel> projects = new ArrayList<ValueWithLabel>();
		for (PpmProEntityObject result : results) {
			// The option value is the project's entity id and its label is the summary. An empty
			// response gives an empty list.
			projects.add(ValueWithLabel.create(result.getEntityId(), result.getElementValueById(PROJECT_SUMMARY_FIELD_ID)));
		}

		return projects;
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
