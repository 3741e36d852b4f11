package com.selvovo.authenticator.cookie.script;

import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.authentication.AuthenticationSettings;
import com.selvovo.artifacts.authentication.spi.PerformAuthentication;
import com.selvovo.artifacts.exceptions.AuthenticationFailedException;

import java.io.File;
import java.net.HttpCookie;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Perform authentication using script.
 */
public class CookieScriptPerformAuthentication extends PerformAuthentication {
    private final Gson gson = CookieScriptAuthenticator.COOKIES_GSON;

    @Override
    protected void authenticate(ArtifactRepository repository) throws AuthenticationFailedException {
        List<HttpCookie> cookies = getCookies(repository.getAuthenticationSettings());
        // Cookies are stored as a JSON string because the state key holds only strings. The script
        // runs once per authentication, not once per request.
        addAuthenticationState(CookieScriptAuthenticator.COOKIES_KEY, gson.toJson(cookies));
    }

    /**
     * Returns list of all available cookies.
     * 
     * @param authenticationSettings
     *            containing cookie data.
     * @return list of all available cookies.
     */
    private List<HttpCookie> getCookies(AuthenticationSettings authenticationSettings) {
        File cookieScript = authenticationSettings.getAttributeChecked(CookieScriptAuthenticationSchema.COOKIE_SCRIPT);
        // The same delimiter is then checked again as non-empty by the executor.
        String keyValueDeliminator = getKeyValueDeliminator(authenticationSettings);
        Map<String, String> cookieData = executeCookieScript(cookieScript, keyValueDeliminator);
        List<HttpCookie> cookies = new ArrayList<>();
        // The order follows HashMap iteration, so the order of cookies is not that of the script
        // output.
        for (Map.Entry<String, String> entry : cookieData.entrySet()) {
            cookies.add(createCookie(authenticationSettings, entry.getKey(), entry.getValue()));
        }
        return cookies;
    }

    /**
     * Returns key/value deliminator if one was provided in settings, otherwise '='.
     * 
     * @return key/value deliminator if one was provided in settings, otherwise '='.
     */
    private String getKeyValueDeliminator(AuthenticationSettings authenticationSettings) {
        String deliminator = authenticationSettings.getAttribute(CookieScriptAuthenticationSchema.COOKIE_KEY_VALUE_DELIMITER);
        if (deliminator != null) {
            return deliminator;
        }
        // Applied only when the setting is null. An empty setting passes through and is rejected
        // by the executor.
        return "=";
    }

    /**
     * Executes cookie script and returns map with data.
     * 
     * @param cookieScript
     *            to execute
     * @param keyValueDeliminator
     *            used for key/value split
     * @return map representing script result.
     */
    private Map<String, String> executeCookieScript(File cookieScript, String keyValueDeliminator) {
        CookieScriptExecutor cookieScriptExecutor = new CookieScriptExecutor(cookieScript, keyValueDeliminator);
        return cookieScriptExecutor.execute();
    }

    /**
     * Creates new cookie.
     * 
     * @param authenticationSettings
     *            including cookie domain/path
     * @param name
     *            of cookie.
     * @param value
     *            of cookie.
     * @return new cookie.
     */
    private HttpCookie createCookie(AuthenticationSettings authenticationSettings, String name, String value) {
        // Read again for every cookie; a missing domain fails through getAttributeChecked.
        String domain = authenticationSettings.getAttributeChecked(CookieScriptAuthenticationSchema.COOKIE_DOMAIN);
        String path = getCookiePath(authenticationSettings);
        HttpCookie cookie = new HttpCookie(name, value);
        cookie.setDomain(domain);
        cookie.setPath(path);
        // Version 0 marks the cookie as a Netscape-style cookie rather than RFC 2965.
        cookie.setVersion(0);
        return cookie;
    }

    /**
     * Gets cookie path from authentication settings. Default if not defined is '/'.
     * 
     * @param authenticationSettings
     * @return cookie path.
     */
    private String getCookiePath(AuthenticationSettings authenticationSettings) {
        String path = authenticationSettings.getAttribute(CookieScriptAuthenticationSchema.COOKIE_PATH);
        if (path != null) {
            return path;
        }
        return "/";
    }

}
