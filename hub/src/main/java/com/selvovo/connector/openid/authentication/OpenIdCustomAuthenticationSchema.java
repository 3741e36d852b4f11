/*
 * Declares the settings a user fills in for this authenticator. The endpoint URL, grant type,
 * scope and client ID make up the token request. The PKCS12 certificate and its password serve
 * two-way SSL. Optional fields can override or turn off proxying. These fields are read through
 * AuthenticationSettings by the authentication step, the certificate provider and the proxy
 * selection. Required fields are read with getAttributeChecked, and optional ones with
 * getAttribute, which is then null-checked.
 */
package com.selvovo.connector.openid.authentication;

import com.selvovo.artifacts.authentication.spi.DefineAuthenticationSchema;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.schema.DefaultFieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.FileFieldBuilder;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.spi.schema.UriFieldBuilder;

import java.io.File;
import java.net.URI;

/**
 * Defines the authentication schema to use for OpenID Connect with a two-way SSL.
 * 
 */
public class OpenIdCustomAuthenticationSchema extends DefineAuthenticationSchema {

    /**
     * Only http and https schemes are accepted; this is the endpoint the token form is posted to.
     */
    public static final Field<URI> OPENID_URL = Fields.newUriField().identity("openID_url").label(
            "URL for OpenID Connect credentials").description("URL for OpenID Connect credentials.").urlWithSchemes(
            "http", "https").required().create();

    /**
     * Sent as the grant_type form parameter of the token request.
     */
    public static final Field<String> OPENID_GRANT_TYPE = Fields.newStringField().identity("openID_grant_type").label(
            "OpenID Connect grant type").description("OpenID Connect scope.").required().create();

    public static final Field<String> OPENID_SCOPE = Fields.newStringField().identity("openID_scope").label(
            "OpenID Connect scope").description("OpenID Connect scope.").required().create();

    public static final Field<String> OPENID_CLIENT_ID = Fields.newStringField().identity("openID_client_id").label(
            "OpenID Connect client ID").description("OpenID Connect client ID.").required().create();

    /**
     * Required and must end in p12, so the certificate provider can read it with
     * getAttributeChecked.
     */
    public static final Field<File> OPENID_CERTIFICATE = Fields.newFileField().identity("openID_x509_certificate")
            .label("Certificate (.p12)").endsWith("p12").description("X.509 certificate in the pkcs12 format.")
            .required().create();

    /**
     * Optional and marked secret; the certificate provider substitutes an empty string when it is
     * unset.
     */
    public static final Field<String> OPENID_CERTIFICATE_PASSWORD = Fields.newStringField()
            .identity("openID_x509_certificate_password").label("Password").description("Password for the certificate.")
            .secret().create();

    /**
     * Optional, so it may be unset, which counts the same as false; setting it true together with
     * a proxy URI fails authentication.
     */
    public static final Field<Boolean> OPENID_DISABLE_ALL_PROXY_SETTINGS = Fields.newBooleanField()
            .identity("openID_disable_all_proxy_settings").label("Disable proxy settings toggle")
            .description("Disable all proxy settings for the authenticator.").create();

    /**
     * When set, this proxy takes precedence over the repository's own proxy settings for the token
     * request.
     */
    public static final Field<URI> OPENID_PROXY_URI = Fields.newUriField().identity("openID_proxy_uri").label(
            "OpenId proxy url").description("URL for the proxy location.").create();

    /**
     * Username and password are passed to the proxy only if at least one of them is non-empty;
     * otherwise the proxy is used without credentials.
     */
    public static final Field<String> OPENID_PROXY_USERNAME = Fields.newStringField()
            .identity("openID_proxy_username").label("OpenId proxy username")
            .description("Username for the OpenId proxy.").create();

    public static final Field<String> OPENID_PROXY_PASSWORD = Fields.newStringField()
            .identity("openID_proxy_password").label("OpenID proxy password")
            .description("Password for the OpenId proxy.").secret().create();
}
