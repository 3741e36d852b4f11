/*
 * Builds a link to a task's parent artifact from a Remedy REST entry's RootRequestName and
 * RootRequestFormName, checks that the parent can be retrieved, and then applies the converted
 * link to the task parent field. The handle builder receives the ID template attribute and then
 * the type before it becomes a link. The retrieval check runs before the conversion, so a parent
 * that cannot be found raises LinkedArtifactNotFoundException and the field is left unwritten.
 */
package com.selvovo.connector.bmc.remedy.rest.convert;

import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.exceptions.LinkedArtifactNotFoundException;
import com.selvovo.artifacts.partial.ArtifactProfile;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyFormNames;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyArtifactFields;

/**
 * Converter for creating the Task Parent field from the relevant attributes on a RemedyRestEntry.
 * 
 */
public class RemedyTaskParentToEntityConverter {
	/**
	 * The conversion that receives the finished link; its applyTo writes the task parent field.
	 */
	private final ToEntityValueConversion conversion;
	/**
	 * Supplies the connector and repository for the handle and performs the parent lookup.
	 */
	private final ArtifactService service;

	public RemedyTaskParentToEntityConverter(ToEntityValueConversion conversion, ArtifactService service) {
		this.conversion = conversion;
		this.service = service;
	}

	public void convertParentLinkFieldOnto(RemedyRestEntry entry) {
		// The handle is scoped to the service's own connector and repository, the same service
		// that later retrieves the parent.
		ArtifactHandleBuilder handleBuilder = ArtifactHandle.builder(service.getConnector(), service.getRepository());
		setParentId(entry, handleBuilder);
		setParentType(entry, handleBuilder);
		ArtifactLink parentLink = ArtifactLink.create(handleBuilder.create());
		// Runs before the conversion, so an unretrievable parent is reported as an error and never
		// written onto the field.
		checkValidParent(parentLink.getTarget());

		conversion.convert(parentLink).applyTo(RemedyArtifactFields.TASK_PARENT);
	}

	/**
	 * Puts the entry's RootRequestName into the handle's ID template attribute.
	 */
	private void setParentId(RemedyRestEntry entry, ArtifactHandleBuilder handleBuilder) {
		/**
		 * Use the id here and NOT the internal id, because the created handle is used to retrieve the parent artifact.
		 */
		handleBuilder.setAttribute(RemedyArtifactFields.ID_TEMPLATE,
				entry.getAttributeAsStringChecked("RootRequestName"));
	}

	private void setParentType(RemedyRestEntry entry, ArtifactHandleBuilder handleBuilder) {
		ValueWithLabel parentType = getParentType(entry);
		handleBuilder.setAttribute(RemedyArtifactFields.TYPE, parentType);
	}

	/**
	 * Maps the entry's RootRequestFormName through RemedyFormNames to a type name and wraps it as
	 * a ValueWithLabel; the model-direction converter does the reverse with
	 * getBaseFormNameForType.
	 */
	private ValueWithLabel getParentType(RemedyRestEntry entry) {
		return ValueWithLabel.create(RemedyFormNames.getTypeNameFromBaseFormName(entry
				.getAttributeAsStringChecked("RootRequestFormName")));
	}

	/**
	 * The allow-list profile asks only for the ID field, so the retrieval tests existence without
	 * loading the parent's other fields; a not-found error is rethrown as
	 * LinkedArtifactNotFoundException with the original as its cause.
	 */
	private void checkValidParent(ArtifactHandle parentHandle) {
		ArtifactProfile profile = service.newArtifactProfileBuilder().asAllowList()
				.include(RemedyArtifactFields.ID)
				.create();
		try {
			service.retrieveArtifact(parentHandle, profile);
		} catch (ArtifactNotFoundException e) {
			throw new LinkedArtifactNotFoundException("Task Parent is invalid", e);
		}
	}

}
