/*
 * Retrieves Change artifacts. Main-form retrieval skips the fields that
 * RemedyRestChangeBaseFormFields assigns to the base form, and it skips REVISION. A separate query
 * to the CHG:Infrastructure Change form then supplies the last modified date, which is applied to
 * both MODIFIED and REVISION. The restClient used here is inherited from the superclass.
 */
package com.selvovo.connector.bmc.remedy.rest.crud;

import static com.selvovo.artifacts.schema.ArtifactFields.MODIFIED;
import static com.selvovo.artifacts.schema.ArtifactFields.REVISION;

import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.connector.bmc.remedy.RemedyIsChangeType;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestEntry;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestResponse;
import com.selvovo.connector.bmc.remedy.schema.RemedyRestChangeBaseFormFields;

import java.util.Optional;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyIsChangeType.class)
public class RemedyRestRetrieveChangeArtifactOperation extends RemedyRestAbstractRetrieveArtifactOperation
{

	@Override
	protected boolean shouldRetrieveFromMainForm(Field<?> field)
	{
		// REVISION is excluded because it is filled from the modified date in
		// retrieveAndConvertTypeSpecificFields.
		return !RemedyRestChangeBaseFormFields.shouldRetrieveFromBaseForm(field)
				&& !REVISION.equals(field.getFieldTemplate());
	}

	@Override
	protected void retrieveAndConvertTypeSpecificFields(ToEntityValueConversion conversion, Schema schema)
	{
		// The same value feeds both fields, so the revision changes whenever the last modified
		// date does; a null date is passed to the conversion as is.
		String modifiedDate = fetchModifiedDate();
		conversion.convert(modifiedDate).applyTo(MODIFIED);
		conversion.convert(modifiedDate).applyTo(REVISION);
	}

	@Nullable
	private String fetchModifiedDate()
	{
		return fetchModifiedDateEntry().getAttributeAsString("Last Modified Date");
	}

	private RemedyRestEntry fetchModifiedDateEntry()
	{
		// The query selects the entry whose field '1000000182' equals the {#ID} placeholder and
		// requests only the Last Modified Date value.
		String url = "/CHG:Infrastructure%20Change?q='1000000182'=%22{#ID}%22&fields=values(Last%20Modified%20Date)";
		RemedyRestResponse response = restClient.doGet(url, RemedyRestResponse.class);
		// An empty response is turned into ArtifactNotFoundException instead of a null entry.
		return Optional.ofNullable(response.getSingleEntry())
				.orElseThrow(() -> new ArtifactNotFoundException("Unable to retrieve Change from base form"));
	}

}
