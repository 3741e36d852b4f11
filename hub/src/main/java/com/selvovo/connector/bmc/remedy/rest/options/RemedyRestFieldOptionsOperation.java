/*
 * Lists the choices of a Remedy field by reading the REST field definitions of the artifact's form
 * and returning the enum options of the matching definition. @ConditionalOperation ties the
 * operation to the RemedyUseRestApi condition. A definition matches when its field id equals the
 * field's REMEDY_FIELD_ID property, and the first match wins. If nothing matches, a
 * ConnectorException naming the field label is thrown. The options are ordered by label.
 */
package com.selvovo.connector.bmc.remedy.rest.options;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.bmc.remedy.RemedyUseRestApi;
import com.selvovo.connector.bmc.remedy.rest.model.RemedyRestField;
import com.selvovo.connector.bmc.remedy.rest.schema.RemedyRestFieldRetriever;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;

import java.text.MessageFormat;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

@ConditionalOperation(RemedyUseRestApi.class)
public class RemedyRestFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;
	@Inject
	private RepositoryStateProvider stateProvider;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// A new retriever is built on every call from the injected client and state provider.
		final RemedyRestFieldRetriever restFieldRetriever = RemedyRestFieldRetriever.newInstance(restClient,
				stateProvider);
		final List<RemedyRestField> restFields = restFieldRetriever.retrieveFields(
				getContext().getAttributeChecked(ArtifactFields.TYPE));
		final RemedyRestField restField = findRestField(restFields, field);
		// For a RemedyRestPre1808Field with no enum values this gives an empty list.
		return ValueWithLabels.fromStrings(restField.getOptions());
	}

	private RemedyRestField findRestField(List<RemedyRestField> restFields, Field<?> field) {
		// The field's REMEDY_FIELD_ID property is read again for each candidate, through
		// getPropertyChecked.
		return restFields.stream()
				.filter(
						restField -> restField.getFieldId()
								.equals(field.getPropertyChecked(RemedyFieldProperties.REMEDY_FIELD_ID)))
				.findFirst()
				.orElseThrow(() -> new ConnectorException(
						MessageFormat.format("Unable to find a matching rest field for {0}", field.getLabel())));
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(final Field<?> field) {
		return OptionsOrdering.byLabel();
	}

}
