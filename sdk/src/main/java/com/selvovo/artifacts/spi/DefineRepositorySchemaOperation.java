package com.selvovo.artifacts.spi;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.RepositoryFields;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.schema.Volatility;
import com.selvovo.artifacts.spi.artifact.DeclaredFields;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.Schemas;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the settings of a repository of the connector: by default the public static {@link Field} constants the
 * subclass declares. Every repository schema also has the fields that all repositories have (id, name, connector
 * kind and branding, authentication settings, {@link #IS_INSECURE_CONNECTION_ALLOWED}), unless the connector
 * declares a field of the same template.
 */
public abstract class DefineRepositorySchemaOperation {

	public static final Field<Boolean> IS_INSECURE_CONNECTION_ALLOWED = Fields.newBooleanField()
			.mapsTo(RepositoryFields.IS_INSECURE_CONNECTION_ALLOWED).create();

	private static final Field<String> ID = Fields.newStringField().mapsTo(RepositoryFields.ID).readOnly().create();

	private static final Field<String> LABEL = Fields.newStringField().mapsTo(RepositoryFields.LABEL).create();

	private static final Field<String> CONNECTOR_KIND = Fields.newStringField().mapsTo(RepositoryFields.CONNECTOR_KIND)
			.readOnly().create();

	private static final Field<String> CONNECTOR_BRANDING = Fields.newStringField()
			.mapsTo(RepositoryFields.CONNECTOR_BRANDING).create();

	/**
	 * Built directly from the identity, label and template of
	 * RepositoryFields.AUTHENTICATION_SETTINGS, typed as AuthenticationSettings.
	 */
	private static final Field<AuthenticationSettings> AUTHENTICATION_SETTINGS = new Field<>(
			RepositoryFields.AUTHENTICATION_SETTINGS.getIdentity(), RepositoryFields.AUTHENTICATION_SETTINGS.getLabel(),
			null, AuthenticationSettings.class, null, RepositoryFields.AUTHENTICATION_SETTINGS, FieldConstraints.none(),
			ImmutableMap.of(), false, false, false, false, Volatility.STABLE, null, ImmutableSet.of(), false);

	/**
	 * Common fields that are missing get appended in this order.
	 */
	private static final List<Field<?>> COMMON_FIELDS = ImmutableList.of(ID, LABEL, CONNECTOR_KIND,
			CONNECTOR_BRANDING, AUTHENTICATION_SETTINGS, IS_INSECURE_CONNECTION_ALLOWED);

	protected List<Field<?>> defineSchema() {
		return DeclaredFields.declaredBy(getClass(), DefineRepositorySchemaOperation.class);
	}

	/**
	 * Called by the runtime.
	 */
	public Schema execute() {
		// A copy, so common fields can be appended without changing the list defineSchema
		// returned.
		List<Field<?>> fields = new ArrayList<>(defineSchema());
		for (Field<?> common : COMMON_FIELDS) {
			FieldTemplate<?> template = common.getFieldTemplate();
			// A common field is left out when the connector declares one with the same identity or
			// the same non-null template. For example, a connector field mapped to
			// RepositoryFields.LABEL keeps the common LABEL out.
			if (fields.stream().noneMatch(field -> field.getIdentity().equals(common.getIdentity())
					|| (template != null && template.equals(field.getFieldTemplate())))) {
				// Appended after all of the connector's own fields.
				fields.add(common);
			}
		}
		return Schemas.schemaWithFields(fields);
	}
}
