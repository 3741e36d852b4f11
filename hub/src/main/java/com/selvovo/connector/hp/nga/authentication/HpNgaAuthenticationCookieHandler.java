/*
 * Extracts the LWSSO and CSRF cookies from the Set-Cookie headers of a sign-in response and
 * returns them keyed by authentication state keys. Both sign-in classes call
 * getAuthenticationCookiesByName and add each entry it returns as authentication state.
 */
package com.selvovo.connector.hp.nga.authentication;

import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.rest.RestResponse;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import java.net.HttpCookie;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * This class parses Http Response and retrieves necessary cookie
 * values.
 */
public class HpNgaAuthenticationCookieHandler {

    public static final String LWSSO_COOKIE = "LWSSO_COOKIE_KEY";
    public static final String CSRF_COOKIE = "HPSSO_COOKIE_CSRF";

    public static final AuthenticationStateKey<String> CSRF_COOKIE_KEY = AuthenticationStateKey.createStringKey(CSRF_COOKIE);
    public static final AuthenticationStateKey<String> LWSSO_COOKIE_KEY = AuthenticationStateKey.createStringKey(LWSSO_COOKIE);

    Map<AuthenticationStateKey<String>, String> getAuthenticationCookiesByName(RestResponse<Void> authenticationResponse) {
        List<HttpCookie> allHeaderCookies = parseAllCookies(authenticationResponse);

        // The map always has exactly two entries, and a cookie that is not found maps to "". For
        // example, a response that sets only LWSSO_COOKIE_KEY yields an empty CSRF value.
        return ImmutableMap.of(CSRF_COOKIE_KEY, getCookieValue(allHeaderCookies, CSRF_COOKIE).orElse(""), LWSSO_COOKIE_KEY,
                getCookieValue(allHeaderCookies, LWSSO_COOKIE).orElse(""));
    }

    private List<HttpCookie> parseAllCookies(RestResponse<Void> response) {
        // HttpCookie.parse returns a list per header, so the per-header lists are flattened into
        // one.
        return response.getHeaders("Set-Cookie").stream().map(HttpCookie::parse).flatMap(Collection::stream).collect(
                Collectors.toList());
    }

    private Optional<String> getCookieValue(List<HttpCookie> cookies, String authCookieName) {
        // If the same name occurs more than once, findAny may return any one of the matches.
        return cookies.stream()
                .filter(cookie -> authCookieName.equals(cookie.getName()))
                .map(HttpCookie::getValue)
                .findAny();
    }

    /**
     * Package-private, so only this package can create handlers.
     */
    HpNgaAuthenticationCookieHandler() {
    }
}
