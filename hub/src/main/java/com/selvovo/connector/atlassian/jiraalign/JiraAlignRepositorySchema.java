/*
 * Declares the repository configuration fields for a Jira Align connection. Location, proxy and
 * throttling settings come from the framework's field factories, and two boolean switches are
 * defined here. The capability switch is read through JiraAlignTypes.isCapabilitySupported and the
 * sprint switch through shouldListOptionsForSprintField, both treating an unset value as not
 * disabled.
 */
package com.selvovo.connector.atlassian.jiraalign;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.DefineRepositorySchemaOperation;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.ThrottlingSettings;

import java.net.URI;

public class JiraAlignRepositorySchema extends DefineRepositorySchemaOperation {

	public static final Field<URI> LOCATION = Fields.newRepositoryLocationField().create();

	public static final Field<ProxySettings> PROXY_SETTINGS = Fields.newProxySettingsField().create();

	public static final Field<Boolean> DISABLE_CAPABILITY = Fields.newBooleanField()
			.identity("disable-capability")
			.label("Disable Capability")
			.description("Determines whether the artifact 'Capability' is available for use. "
					 + "If checked, the artifact 'Capability' will not be available and 'Feature' artifacts will use 'Epics' as parent artifacts.")
			.create();

	public static final Field<Boolean> DISABLE_LIST_OPTIONS_FOR_SPRINT_FIELD = Fields.newBooleanField()
			.identity("disable-list-options-for-sprint-field")
			.label("Disable listing options for sprint field")
			.description("When checked, the connector will not list options for the sprint field. "
					+ "Options for the model field will be used directly when reading and writing the field value.")
			.create();

	/**
	 * An unset (null) value counts as enabled, so a repository that never touched the checkbox
	 * still lists sprint options; only an explicit true turns listing off.
	 */
	public static boolean shouldListOptionsForSprintField(final ArtifactRepository repository) {
		final Boolean disable = repository.getAttribute(DISABLE_LIST_OPTIONS_FOR_SPRINT_FIELD);
		return disable == null || !disable.booleanValue();
	}

	public static final Field<ThrottlingSettings> THROTTLING_SETTINGS = Fields.newThrottlingSettingsField().create();
}
