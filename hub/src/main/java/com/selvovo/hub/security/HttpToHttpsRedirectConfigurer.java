/*
 * Tells Spring Security's port mapper which HTTPS port matches the HTTP port, so redirects to the
 * secure channel use the right port. Both ports come from properties and default to 8080 and 8443.
 */
package com.selvovo.hub.security;

import static com.google.common.base.Preconditions.checkNotNull;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.stereotype.Component;

@Component
public class HttpToHttpsRedirectConfigurer {

	@Value("${hub.httpPortToRedirectFrom:8080}")
	private int httpPortToRedirectFrom;

	@Value("${hub.httpsPortToRedirectTo:8443}")
	private int httpsPortToRedirectTo;

	public void configure(@Nullable HttpSecurity http) throws Exception {
		checkNotNull(http);
		http.portMapper().http(httpPortToRedirectFrom).mapsTo(httpsPortToRedirectTo);
	}

}
