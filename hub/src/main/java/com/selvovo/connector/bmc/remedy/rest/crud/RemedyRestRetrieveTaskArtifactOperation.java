/*
 * Retrieves Task artifacts. Main-form retrieval skips the base-form fields listed in
 * RemedyRestTaskBaseFormFields, and it skips REVISION. One TMS:Task entry, fetched by
 * RemedyRestTaskEntryRetriever, then fills MODIFIED and REVISION from the modified date, CREATED
 * from the create date and the parent form name field from RootRequestFormName.
 * RemedyTaskParentToEntityConverter sets the parent link from the same entry.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.selvovo.artifacts.schema.ArtifactFields.CREATED;
import static com.selvovo.artifacts.schema.ArtifactFields.MODIFIED;
import static com.selvovo.artifacts.schema.ArtifactFields.REVISION;
import static com.selvovo.connector.bmc.remedy.schema.RemedyRestTaskBaseFormFields.TASK_PARENT_FORM_NAME_BUILDER;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.connector.bmc.remedy.RemedyIsTaskType;
import com.selvovo.connector.bmc.remedy.rest.convert.RemedyTaskParentToEntityConverter;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.schema.RemedyRestTaskBaseFormFields;

@ConditionalOperation(RemedyIsTaskType.class)
public class RemedyRestRetrieveTaskArtifactOperation extends RemedyRestAbstractRetrieveArtifactOperation
{

	@Override
	protected boolean shouldRetrieveFromMainForm(Field<?> field)
	{
		return !RemedyRestTaskBaseFormFields.shouldRetrieveFromBaseForm(field)
				&& !REVISION.equals(field.getFieldTemplate());
	}

	@Override
	protected void retrieveAndConvertTypeSpecificFields(ToEntityValueConversion conversion, Schema schema)
	{
		// A single fetch serves all four conversions, so the task base form is queried once per
		// retrieval.
		RemedyRestEntry entry = fetchEntry();
		convertModifiedDateField(conversion, entry);
		conversion.convert(entry.getAttributeAsStringChecked("Create Date")).applyTo(CREATED);
		conversion.convert(entry.getAttributeAsStringChecked("RootRequestFormName"))
				.applyTo(getFieldByIdentityChecked(schema, TASK_PARENT_FORM_NAME_BUILDER));
		convertParentLinkField(conversion, entry);
	}

	private RemedyRestEntry fetchEntry()
	{
		return new RemedyRestTaskEntryRetriever(restClient).fetchEntry();
	}

	private void convertModifiedDateField(ToEntityValueConversion conversion, RemedyRestEntry entry)
	{
		String modifiedDate = entry.getAttributeAsStringChecked("Modified Date");
		conversion.convert(modifiedDate).applyTo(MODIFIED);
		conversion.convert(modifiedDate).applyTo(REVISION);
	}

	private Field<?> getFieldByIdentityChecked(Schema schema, FieldBuilder<?, ?> builder)
	{
		// Guava's checkNotNull throws NullPointerException if the builder has no identity or if
		// the schema has no field with that identity.
		return checkNotNull(schema.getFieldByIdentity(checkNotNull(builder.getIdentity())));
	}

	private void convertParentLinkField(ToEntityValueConversion conversion, RemedyRestEntry entry)
	{
		// The service passed here is inherited from the superclass, and the converter writes the
		// parent link through the same conversion.
		new RemedyTaskParentToEntityConverter(conversion, service).convertParentLinkFieldOnto(entry);
	}

}
