/*
 * Registers the URL variable `endpoint`. It resolves to the API endpoint of the entity's Jira
 * Align type, read from its `TYPE` attribute. The nested resolver maps that type through
 * `JiraAlignTypes.fromValueWithLabel`, and throws `IllegalStateException` when no type matches.
 */
package com.selvovo.connector.atlassian.jiraalign.rest;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.atlassian.jiraalign.JiraAlignTypes;

import java.text.MessageFormat;

public class JiraAlignUrlResolverConfigurator extends Configurator<UrlVariableResolverConfiguration> {

	static class TypeApiNameVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext entityContext) {
			ValueWithLabel type = entityContext.getAttributeChecked(ArtifactFields.TYPE);
			JiraAlignTypes alignType = JiraAlignTypes.fromValueWithLabel(type);
			if (alignType != null) {
				return alignType.getApiEndpoint();
			}
			// we shouldn't end up here, but if for some reason we do.
			throw new IllegalStateException(MessageFormat.format("Artifact type {0} is not supported.", type));
		}

	}

	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {
		// Registered by class, so URL templates can refer to the type-specific endpoint by the
		// name `endpoint`.
		configurable.registerVariableResolver("endpoint",
				TypeApiNameVariableResolver.class);
	}

}
