/*
 * Lists the allowed values of an enumerated field under the SOAP API. It downloads the WSDL named
 * in the field's properties and reads the options of the simple type that the field names. Each
 * call fetches and parses the WSDL again with an HTTP GET. Options keep the order the WSDL gives
 * them, because getOptionsOrdering returns no ordering.
 */
package com.selvovo.connector.bmc.remedy.schema.options;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.RequestProcessor;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.xml.XmlDeserializer;
import com.selvovo.artifacts.rest.xml.XmlSerializer;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.bmc.remedy.RemedyUseSoapApi;
import com.selvovo.connector.bmc.remedy.model.wsdl.RemedyWsdl;
import com.selvovo.connector.bmc.remedy.schema.RemedyFieldProperties;
import com.selvovo.connector.bmc.remedy.url.RemedyUrl;

import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Operation that uses the {@link RemedyWsdl} to retrieve options for list
 * fields.
 */
@ConditionalOperation(RemedyUseSoapApi.class)
public class RemedyFieldOptionsOperation extends ListFieldOptionsOperation {

	@Inject
	private RestClient restClient;

	@Inject
	private ArtifactRepository repository;

	@Override
	protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
		// Both values come from field metadata. The WSDL name picks which document to download,
		// and the simple type name picks the option set inside it.
		String simpleTypeName = RemedyFieldProperties.getSimpleTypeName(field);
		String simpleTypeWsdl = RemedyFieldProperties.getWsdlName(field);
		String url = RemedyUrl.urlForWsdl(repository, simpleTypeWsdl);
		// The XML serializer and deserializer are attached so that the GET response body is turned
		// into a RemedyWsdl.
		RemedyWsdl wsdl = restClient.with(new RequestProcessor(new XmlSerializer())) //
				.with(new ResponseProcessor(new XmlDeserializer())) //
				.doGet(url, RemedyWsdl.class);
		return wsdl.getSimpleTypeOptions(simpleTypeName);
	}

	@Override
	protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
		return OptionsOrdering.none();
	}

}
