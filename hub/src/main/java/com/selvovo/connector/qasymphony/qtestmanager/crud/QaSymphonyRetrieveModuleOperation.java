/*
 * Applies the module-specific step of retrieval, and is selected by QaSymphonyModulePredicate. It
 * sets the module link, the description, the name as summary and the formatted id. When the
 * profile asks for it, it also loads the direct child modules.
 */
package com.selvovo.connector.qasymphony.qtestmanager.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.qasymphony.qtestmanager.condition.QaSymphonyModulePredicate;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonySchemaRetriever;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@ConditionalOperation(QaSymphonyModulePredicate.class)
public class QaSymphonyRetrieveModuleOperation extends QaSymphonyRetrieveArtifactOperation {

	@Override
	protected void convertByType(ValueWithLabel type, Long id, QaSymphonyObject payload,
			ToEntityValueConversion conversion, Map<String, Object> nonPropertyFields,
			ArtifactWorkingCopy artifactWorkingCopy) {
		setAttribute(conversion, QaSymphonyFieldTemplates.MODULE, payload.getModuleLink());

		// Children cost an extra REST call, so the profile is checked before fetching.
		// setAttribute then checks it again.
		if (profile.shouldRetrieve(QaSymphonySchemaRetriever.CHILDREN)) {
			setAttribute(conversion, QaSymphonySchemaRetriever.CHILDREN, retrieveDirectChildren());
		}

		setAttribute(conversion, ArtifactFields.RICH_TEXT_DESCRIPTION, payload.getDescription());
		setAttribute(conversion, ArtifactFields.SUMMARY, payload.getName());
		conversion.convert(payload.getFormattedId()).applyTo(ArtifactFields.FORMATTED_ID);
	}

	/**
	 * Asks the token-authenticated client for the project's modules whose parentId equals this
	 * module's id. The returned array is wrapped as a fixed-size list.
	 */
	private List<QaSymphonyObject> retrieveDirectChildren() {
		return Arrays.asList(
				clientProvider.getTokenAuthenticatedClient().createGet("/api/v3/projects/{#project}/modules?parentId={#id}")
						.execute(
								QaSymphonyObject[].class)
						.getPayload());
	}

}
