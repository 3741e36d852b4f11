/*
 * Registers the script-cookie authenticator, whose bindAuthentication ties together its settings
 * schema, the step that runs the script and stores cookies, and the REST interceptor that adds
 * those cookies to requests. The step and the interceptor share state only through COOKIES_KEY,
 * which holds a JSON list of HttpCookie written and read with COOKIES_GSON. The serializer and
 * deserializer below must therefore keep the same property names.
 */
package com.selvovo.authenticator.cookie.script;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializer;
import com.selvovo.artifacts.authentication.spi.AbstractAuthenticator;
import com.selvovo.artifacts.authentication.spi.AuthenticatorOperationBinder;
import com.selvovo.artifacts.spi.authentication.AuthenticationStateKey;

import java.net.HttpCookie;

public class CookieScriptAuthenticator extends AbstractAuthenticator {

    /**
     * Cookies state key.
     */
    public static final AuthenticationStateKey<String> COOKIES_KEY = AuthenticationStateKey.createStringKey("cookie.script.cookies");

    /**
     * Writes and reads the JSON of the cookies stored under COOKIES_KEY. HttpCookie's fields are closed to
     * reflection (java.base), so its name, value, domain, path and version are written and read through its methods.
     */
    static final Gson COOKIES_GSON = new GsonBuilder()
            .registerTypeAdapter(HttpCookie.class, (JsonSerializer<HttpCookie>) (cookie, type, context) -> {
                JsonObject json = new JsonObject();
                json.addProperty("name", cookie.getName());
                json.addProperty("value", cookie.getValue());
                json.addProperty("domain", cookie.getDomain());
                json.addProperty("path", cookie.getPath());
                json.addProperty("version", cookie.getVersion());
                return json;
            }).registerTypeAdapter(HttpCookie.class, (JsonDeserializer<HttpCookie>) (json, type, context) -> {
                JsonObject object = json.getAsJsonObject();
                // Expects all five properties the serializer writes, and the HttpCookie
                // constructor throws IllegalArgumentException for names that are not legal cookie
                // tokens.
                HttpCookie cookie = new HttpCookie(object.get("name").getAsString(), object.get("value").getAsString());
                cookie.setDomain(object.get("domain").getAsString());
                cookie.setPath(object.get("path").getAsString());
                cookie.setVersion(object.get("version").getAsInt());
                return cookie;
            }).create();

    /**
     * Identifier passed to the base class along with the display name.
     */
    static final String ID = "com.selvovo.authenticator.cookie.script";

    protected CookieScriptAuthenticator() {
        super(ID, "Script (HTTP cookies)");
    }

    @Override
    protected void bindAuthentication(AuthenticatorOperationBinder binder) {
        // The interceptor reads state that only the bound authentication step stores.
        binder.bindAuthenticationSchemaTo(CookieScriptAuthenticationSchema.class);
        binder.bindAuthenticationTo(CookieScriptPerformAuthentication.class);
        binder.bindInterceptorTo(CookieScriptInterceptor.class);
    }
}
