/*
 * Registers a URL variable resolver named pagination with the framework's URL configuration; every
 * resolution yields one fixed query fragment.
 */
package com.selvovo.connector.gitlab.issues;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.spi.Configurator;

/**
 * registers GitLab specific url-resolver
 */
public class GitLabUrlResolverConfiguration extends Configurator<UrlVariableResolverConfiguration>{
	static class PaginationResolver extends UrlVariableResolver{
		@Override
		public String resolve(EntityContext context) {
			// Ignores the context, so every resolution of the variable requests 100 items per
			// page.
			return "per_page=100";
		}
	}

	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {
		configurable.registerVariableResolver("pagination", PaginationResolver.class);
	}

}
