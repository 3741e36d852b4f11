/*
 * Base class for search operations that turn one HP PPM SOAP task into a partial artifact and hand
 * it to the search visitor. acceptTask fixes the project and type on the builder, then copies
 * name, id, formatted id and revision onto it through the injected entity conversions.
 */
package com.selvovo.connector.hp.ppm.search;

import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.hp.ppm.model.soap.HpPpmSoapTask;
import com.selvovo.connector.hp.ppm.options.HpPpmTypeOptionsOperation;
import com.selvovo.connector.hp.ppm.schema.HpPpmFields;

import javax.inject.Inject;

public abstract class HpPpmAbstractSearchArtifactOperation extends SearchArtifactOperation {

	@Inject
	private Conversions conversions;
	
	/**
	 * The caller supplies the project, and the type is always TASK_TYPE, because only tasks pass
	 * through here.
	 */
	protected void acceptTask(final SearchResultVisitor visitor, final HpPpmSoapTask task, final ValueWithLabel project) {
		// prepare builder
		PartialArtifactBuilder artifactBuilder = partialArtifactBuilder(HpPpmFields.REVISION,
				HpPpmFields.NAME, HpPpmFields.FORMATTED_ID);
		artifactBuilder.setAttribute(HpPpmFields.PROJECT, project);
		artifactBuilder.setAttribute(HpPpmFields.TYPE, HpPpmTypeOptionsOperation.TASK_TYPE);

		// The conversion is bound to this builder, so each later applyTo writes its value onto it.
		final ToEntityValueConversion toEntityValueConversion = this.conversions.forEntity(artifactBuilder);
		
		// set fields
		toEntityValueConversion.convert(task.getTaskName()).applyTo(HpPpmFields.NAME);
		toEntityValueConversion.convert(task.getTaskId()).applyTo(HpPpmFields.ID);
		// note that the task id is used for both
		toEntityValueConversion.convert(task.getTaskId()).applyTo(HpPpmFields.FORMATTED_ID);
		// The revision is the string form of the task's attribute hash; for example, a hash of 42
		// is stored as "42".
		toEntityValueConversion.convert(String.valueOf(task.getHashedAttributesForRevision())).applyTo(HpPpmFields.REVISION);

		// add
		visitor.accept(artifactBuilder);
	}
	
}
