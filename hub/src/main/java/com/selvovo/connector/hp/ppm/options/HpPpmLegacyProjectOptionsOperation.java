/*
 * Lists the project options for the project field by calling HpPpmProjectsRetriever over the
 * injected SOAP client, then sorts them by label.
 */
package com.selvovo.connector.hp.ppm.options;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class HpPpmLegacyProjectOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private SoapClient soapClient;

	@Nullable
	@Override
	protected List<ValueWithLabel> listOptions(final Field<?> field) {
		// A new retriever is created on each call around the injected client.
		return new HpPpmProjectsRetriever(soapClient).retrieveProjects();
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.byLabel();
	}
}
