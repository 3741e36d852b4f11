/*
 * Gives the identity endpoint by reading the authority held in a nested identity-server object;
 * nothing here assigns either field.
 */
package com.selvovo.connector.uipath.model;

public class UiPathConfiguration {
	private UiPathIdentityServerConfiguration identityServerConfiguration;

	public String getIdentityEndpoint() {
		return identityServerConfiguration.getAuthority();
	}

	private class UiPathIdentityServerConfiguration {
		private String authority;

		private String getAuthority() {
			return authority;
		}
	}
}
