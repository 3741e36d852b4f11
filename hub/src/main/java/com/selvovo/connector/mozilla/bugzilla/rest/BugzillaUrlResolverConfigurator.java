/*
 * Registers a URL variable named productLabel whose value is the label of the entity's project
 * attribute, so URL templates can include the product name.
 */
package com.selvovo.connector.mozilla.bugzilla.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ValueWithLabel;

public class BugzillaUrlResolverConfigurator extends Configurator<UrlVariableResolverConfiguration> {

	static class ProductLabelVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			ValueWithLabel product = context.getAttribute(ArtifactFields.PROJECT);
			// checkNotNull throws NullPointerException when the entity has no project, rather than
			// building a URL without the label.
			return Preconditions.checkNotNull(product).getLabel();
		}

	}

	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {
		configurable.registerVariableResolver("productLabel", ProductLabelVariableResolver.class);
	}

}
