/*
 * Decides whether a Serena attribute becomes a plain multi-line string field. It accepts
 * attributes whose type name is Free-Text or Core-Text, then asks the server through
 * GetAttributeDefInfoOperation whether the definition is HTML and rejects it if so. The class id,
 * SOAP client, repository and scope are kept only to build that lookup. Accepted attributes get
 * the parent's string builder with line breaks enabled.
 */
package com.selvovo.connector.serena.dimensionsrm.convert.fields;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.soap.SoapClient;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.connector.serena.dimensionsrm.convert.GetAttributeDefInfoOperation;
import com.selvovo.connector.serena.dimensionsrm.model.AttributeDef;

import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * {@code SdrmTextAttributeToFieldConverter} handles text (and not html) attributes specially.
 *
 */
public class SdrmTextAttributeToFieldConverter extends SdrmAbstractStringAttributeToFieldConverter {

	private final SoapClient client;
	private final String classId;
	private final ArtifactRepository repository;
	private final ArtifactSchemaScope scope;

	public SdrmTextAttributeToFieldConverter(String classId, SoapClient client, ArtifactRepository repository,
			ArtifactSchemaScope scope, SdrmSpecialTextFieldIds specialFieldsIds) {
		super(specialFieldsIds);
		this.classId = classId;
		this.client = client;
		this.repository = repository;
		this.scope = scope;
	}

	@Override
	public boolean canConvert(@Nullable AttributeDef attr) {
		if (attr == null) {
			return false;
		}
		// The type check comes first, so the server lookup in isNotHtml runs only for the two text
		// types; a null type name fails both equals checks.
		return (Objects.equals(attr.getTypeName(), "Free-Text") || Objects.equals(attr.getTypeName(), "Core-Text"))
				&& isNotHtml(attr);
	}

	@Override
	public StringFieldBuilder createBaseFieldBuilder(AttributeDef attr) {
		StringFieldBuilder builder = super.createBaseFieldBuilder(attr);
		return builder.withLineBreaks();
	}

	/**
	 * Without an id the lookup has no key, so this throws, and canConvert throws for any text
	 * attribute that lacks an id.
	 */
	private boolean isNotHtml(AttributeDef attr) {
		Long id = attr.getId();
		if (id == null) {
			throw new ConnectorException("Unable to determine html state.");
		}
		return !new GetAttributeDefInfoOperation(classId, id.toString(), client, repository, scope)
				.retrieveAttributeDefInfo().isHtml();
	}

}
