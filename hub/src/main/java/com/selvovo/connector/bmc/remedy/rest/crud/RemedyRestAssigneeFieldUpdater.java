/*
 * Applies assignee changes from an artifact delta to Remedy task entries with up to two PUT
 * requests. Hierarchical assignee fields go to the TMS:Task form, keyed by the part of the ID
 * before the first "|". Person assignee fields go to TMS:TaskInterface, keyed by the full ID.
 * Types that are not tasks send nothing. When both kinds of field changed, the first request
 * clears the person fields and the second sets them.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import com.selvovo.artifacts.ArtifactDelta;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyAssigneeHierarchicalFieldToModelConverter;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyAssigneePersonFieldToModelConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.type.RemedyArtifactType;

public class RemedyRestAssigneeFieldUpdater {

	private final RestClient restClient;
	private final ArtifactService service;
	private final Conversions conversion;

	public RemedyRestAssigneeFieldUpdater(RestClient restClient, ArtifactService service, Conversions conversion) {
		this.restClient = restClient;
		this.service = service;
		this.conversion = conversion;
	}

	/**
	 * Updates assignee fields through the forms that hold them; only tasks are
	 * affected.
	 */
	public void updateFields(ValueWithLabel type, String id, ArtifactDelta delta) {
		// The order matters: when person fields also changed, the hierarchical PUT blanks Assigned
		// To and Assignee, so the person PUT must run afterwards to set them.
		updateAssigneeHierarchicalFields(type, id, delta);
		updateAssigneePersonField(type, id, delta);
	}

	private void updateAssigneeHierarchicalFields(ValueWithLabel type, String id, ArtifactDelta delta) {
		if (RemedyArtifactType.isTask(type) && isAssigneeHierarchicalUpdateRequired(delta)) {
			// The split is on a literal pipe, so ID "T1|X" updates TMS:Task entry "T1". An ID
			// without a pipe is used whole.
			performUpdate("TMS:Task", id.split("\\|")[0], convertAssigneeHierarchicalFields(delta));
		}
	}

	private boolean isAssigneeHierarchicalUpdateRequired(ArtifactDelta delta) {
		return delta.getChangedFields().stream().anyMatch(RemedyAssigneeHierarchicalFieldToModelConverter::isAssigneeHierarchicalField);
	}

	private RemedyRestEntry convertAssigneeHierarchicalFields(ArtifactDelta delta) {
		RemedyRestEntry model = new RemedyAssigneeHierarchicalFieldToModelConverter(conversion.forEntity(delta), delta, service).toModel();
		
		// When person fields also changed, the hierarchical model sends nulls for them. The later
		// person update then supplies the values.
		if (isAssigneePersonUpdateRequired(delta)) {
			nullifyAssigneePersonFields(model);
		}
		
		return model;
	}
	
	private void nullifyAssigneePersonFields(RemedyRestEntry model) {
		model.setAttribute("Assigned To", null);
		model.setAttribute("Assignee", null);
	}

	private void updateAssigneePersonField(ValueWithLabel type, String id, ArtifactDelta delta) {
		if (RemedyArtifactType.isTask(type) && isAssigneePersonUpdateRequired(delta)) {
			performUpdate("TMS:TaskInterface", id, convertAssigneePersonFields(delta));
		}
	}

	private boolean isAssigneePersonUpdateRequired(ArtifactDelta delta) {
		return delta.getChangedFields().stream().anyMatch(RemedyAssigneePersonFieldToModelConverter::isAssigneeField);
	}

	private RemedyRestEntry convertAssigneePersonFields(ArtifactDelta delta) {
		return new RemedyAssigneePersonFieldToModelConverter(conversion.forEntity(delta), delta, service).toModel();
	}

	private void performUpdate(String form, String id, RemedyRestEntry model) {
		// A model with no values map sends no request.
		if (model.getValues() != null) {
			restClient.createPut("/{form}/{id}", form, id).execute(RemedyRestResponse.class, model);
		}
	}
}
