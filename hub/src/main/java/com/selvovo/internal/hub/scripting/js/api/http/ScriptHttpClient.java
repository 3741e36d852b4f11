/*
 * Hands scripts a new request builder whose features depend on the HTTP client license.
 */
package com.selvovo.internal.hub.scripting.js.api.http;

import com.google.common.base.Preconditions;
import com.selvovo.hub.license.LicensedFeatureService;
import com.selvovo.hub.scripting.license.ScriptingFeatures;

public class ScriptHttpClient {

	private final LicensedFeatureService licensedFeatureService;

	public ScriptHttpClient(LicensedFeatureService licensedFeatureService) {
		this.licensedFeatureService = Preconditions.checkNotNull(licensedFeatureService);
	}

	public BasicScriptHttpClientRequestBuilder request() {
		// The licensed subclass adds payload and POST, PUT, DELETE and HEAD; the unlicensed
		// builder offers only GET.
		if (licensedFeatureService.isLicensed(ScriptingFeatures.HTTP_CLIENT_API)) {
			return new ScriptHttpClientRequestBuilder();
		} else {
			return new BasicScriptHttpClientRequestBuilder();
		}
	}
}
