/*
 * Registers two URL template variables with fixed values: "base" resolves to "/v1" and "v0base"
 * resolves to "/v0", whatever the entity context. The validate operation's "{#base}" request uses
 * the first one. Both resolvers report that their value needs no encoding.
 */
package com.selvovo.connector.jama.rest;

import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolver;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.spi.Configurator;

public class JamaUrlVariableResolverConfigurator extends Configurator<UrlVariableResolverConfiguration> {

	public static class BasePathUrlVariableResolver extends UrlVariableResolver {

		public static final String BASE_PATH = "/v1";

		/*(non-Javadoc)
		 * This causes endpoints to have the /v1 base path.
		 * @see com.selvovo.artifacts.rest.url.UrlVariableResolver#resolve(com.selvovo.artifacts.rest.url.EntityContext)
		 */
		@Override
		public String resolve(EntityContext context) {
			return BASE_PATH;
		}

		@Override
		public boolean requiresEncoding() {
			return false;
		}
	}

	/**
	 * Works like BasePathUrlVariableResolver but yields "/v0", and is registered under "v0base".
	 */
	public static class V0BasePathUrlVariableResolver extends UrlVariableResolver {

		public static final String BASE_PATH = "/v0";

		@Override
		public String resolve(EntityContext context) {
			return BASE_PATH;
		}

		@Override
		public boolean requiresEncoding() {
			return false;
		}
	}

	@Override
	public void configure(UrlVariableResolverConfiguration configurable) {
		configurable.registerVariableResolver("base", BasePathUrlVariableResolver.class);
		configurable.registerVariableResolver("v0base", V0BasePathUrlVariableResolver.class);
	}

}
