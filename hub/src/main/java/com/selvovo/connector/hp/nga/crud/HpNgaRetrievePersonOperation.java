/*
 * Retrieves a person by requesting the workspace-user URL with a select list of the person
 * schema's non-synthetic fields. The response is converted into a person whose shared space and
 * workspace come from the handle, not from the payload.
 */
package com.selvovo.connector.hp.nga.crud;

import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.exceptions.PersonNotFoundException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.spi.person.RetrievePersonOperation;
import com.selvovo.artifacts.types.Person;
import com.selvovo.artifacts.types.PersonBuilder;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.connector.hp.nga.convert.HpNgaToPersonEntityConverter;
import com.selvovo.connector.hp.nga.model.HpNgaEntity;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldProperties;
import com.selvovo.connector.hp.nga.schema.HpNgaFieldTemplates;
import com.selvovo.connector.hp.nga.schema.HpNgaPersonSchema;
import com.selvovo.connector.hp.nga.url.HpNgaQueryUrlBuilder;
import com.selvovo.connector.hp.nga.url.HpNgaUrlBuilder;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

public class HpNgaRetrievePersonOperation extends RetrievePersonOperation {
	@Inject
	private RestClient client;
	@Inject
	private Conversions conversions;
	@Inject
	private ArtifactService service;

	@Override
	protected Person retrievePerson(PersonHandle personHandle) throws PersonNotFoundException {
		String url = HpNgaUrlBuilder.buildWorkspaceUserUrl();
		// Unlike artifact retrieval, the whole select list is sent in one URL, with no split by
		// length.
		String urlWithPersonFields = new HpNgaQueryUrlBuilder(url).select(getPersonFieldsToRetrieve()).toUrl();
		HpNgaEntity payload = client.doGet(urlWithPersonFields, HpNgaEntity.class);
		return buildPerson(personHandle, payload);
	}

	private List<String> getPersonFieldsToRetrieve() {
		// Fields marked synthetic are left out of the select list. Each remaining field's identity
		// is used as the selected name.
		return service.getPersonSchema().getFields().stream().filter(field -> !field.hasProperty(HpNgaFieldProperties.PROP_IS_SYNTHETIC))
				.map(field -> field.getIdentity()).collect(Collectors.toList());
	}

	/**
	 * Build a person with provided payload and handle, taking the shared space and workspace information from the
	 * handle.
	 */
	private Person buildPerson(PersonHandle handle, HpNgaEntity payload) {
		// Shared space and workspace are set before the conversion is created from the builder, so
		// the converter works on a builder that already holds them.
		PersonBuilder builder = newPersonBuilder();
		builder.setAttribute(HpNgaPersonSchema.SHARED_SPACE,
				handle.getAttributeChecked(HpNgaFieldTemplates.SHARED_SPACE));
		builder.setAttribute(HpNgaPersonSchema.WORKSPACE,
				handle.getAttributeChecked(ArtifactFields.PROJECT));
		ToEntityValueConversion conversion = conversions.forEntity(builder);
		// convert() fills the builder from the payload, and create() then builds the person.
		return new HpNgaToPersonEntityConverter(conversion, payload, builder).convert().create();
	}

}
