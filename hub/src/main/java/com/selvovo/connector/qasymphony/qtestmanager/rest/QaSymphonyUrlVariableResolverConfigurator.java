/*
 * Registers two URL variable resolvers: "module" becomes the ID of the entity that the MODULE
 * container link points to, and "base" becomes the fixed API path prefix, left unencoded.
 */
package com.selvovo.connector.qasymphony.qtestmanager.rest;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.connector.qasymphony.qtestmanager.schema.QaSymphonyFieldTemplates;

import java.util.Objects;

public class QaSymphonyUrlVariableResolverConfigurator extends Configurator<UrlVariableResolverConfiguration> {

	private static class ModuleUrlVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			// The MODULE attribute must hold a ContainerLink or the cast fails, and a null link
			// target makes checkNotNull throw NullPointerException.
			ArtifactHandle moduleHandle = Preconditions.checkNotNull(((ContainerLink) context
					.getAttributeChecked(QaSymphonyFieldTemplates.MODULE)).getTarget());
			return Objects.toString(moduleHandle.getAttributeChecked(QaSymphonyFieldTemplates.ID));

		}

	}

	private static class BasePathUrlVariableResolver extends UrlVariableResolver {

		@Override
		public String resolve(EntityContext context) {
			return "/api/v3";
		}
		
		/**
		 * Returning false keeps the prefix's slashes from being encoded when it is substituted.
		 */
		public boolean requiresEncoding(){
			return false;
		}

	}

	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {
		configurable.registerVariableResolver("module", ModuleUrlVariableResolver.class);
		configurable.registerVariableResolver("base",BasePathUrlVariableResolver.class);

	}

}
