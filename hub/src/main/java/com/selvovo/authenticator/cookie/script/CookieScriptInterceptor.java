package com.selvovo.authenticator.cookie.script;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;
import com.selvovo.artifacts.rest.RestCallInterceptor;
import com.selvovo.artifacts.rest.RestRequest;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateProvider;

import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

public class CookieScriptInterceptor extends RestCallInterceptor {

    private final Gson gson = CookieScriptAuthenticator.COOKIES_GSON;

    @Inject
    private AuthenticationStateProvider stateProvider;

    @Override
    public void interceptRequest(RestRequest request) {
        // The cookies are stored as JSON written by CookieScriptPerformAuthentication with the same
        // Gson, CookieScriptAuthenticator.COOKIES_GSON, which keeps the HttpCookie shape.
        String serializedCookies = stateProvider.get().get(CookieScriptAuthenticator.COOKIES_KEY);
        List<HttpCookie> cookies = parseCookies(serializedCookies);
        for (HttpCookie httpCookie : cookies) {
            // Every cookie is given a 24 hour max age on each request, whatever was set when it
            // was stored.
            httpCookie.setMaxAge(TimeUnit.HOURS.toSeconds(24));
            request.addCookie(httpCookie);
        }
    }

    /**
     * Parses serialized GSON type.
     * 
     * @param cookies
     *            to parse.
     * @return cookie collection.
     */
    private List<HttpCookie> parseCookies(String cookies) {
        // The anonymous subclass keeps the generic List<HttpCookie> type for Gson at runtime.
        return gson.fromJson(cookies, new TypeToken<List<HttpCookie>>() {
            private static final long serialVersionUID = 1L;
        }.getType());
    }

}
