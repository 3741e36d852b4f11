package com.selvovo.artifacts.rest;

import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.rest.json.GsonDeserializer;
import com.selvovo.artifacts.rest.json.GsonSerializer;
import com.selvovo.artifacts.rest.url.EntityContext;
import com.selvovo.artifacts.rest.url.UrlVariableResolverConfiguration;
import com.selvovo.artifacts.types.ProxySettings;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

import com.google.gson.GsonBuilder;

/**
 * How a {@link RestClient} talks to a server: location and base path, processors, authentication, proxy and SSL.
 * Connectors' configurators adjust it before the client is created.
 */
public class RestClientConfiguration {

	/**
	 * The location is fixed for the configuration's life, and every relative request path is
	 * joined to it.
	 */
	private final URI location;
	private String basePath = "";
	/**
	 * Each configuration gets its own default Gson processors, so changing one's GsonBuilder setup
	 * does not touch another.
	 */
	private RequestProcessor requestProcessor = new RequestProcessor(new GsonSerializer(new GsonBuilder()));
	private ResponseProcessor responseProcessor = new ResponseProcessor(new GsonDeserializer(new GsonBuilder()));
	private boolean preemptiveBasicAuthentication;
	@Nullable
	private String basicAuthUsername;
	@Nullable
	private String basicAuthPassword;
	private boolean ntlmEnabled;
	@Nullable
	private ProxySettings proxySettings;
	private boolean allowInsecureConnections;
	@Nullable
	private X509CertificateProvider x509CertificateProvider;
	@Nullable
	private AuthenticationPreferencesProvider authenticationPreferencesProvider;
	/**
	 * Cookies follow the standard policy unless a connector changes it.
	 */
	private CookiePolicy cookiePolicy = CookiePolicy.STANDARD;
	/**
	 * This list is returned live and read on every send, so interceptors added after the client
	 * exists still apply, in the order added.
	 */
	private final List<RestCallInterceptor> interceptors = new ArrayList<>();
	private UrlVariableResolverConfiguration urlVariableResolverConfiguration = new UrlVariableResolverConfiguration();
	/**
	 * By default there is no entity. A {#name} variable without a registered resolver then fails
	 * the call.
	 */
	private Supplier<EntityContext> entityContextSupplier = () -> null;

	public RestClientConfiguration(URI location) {
		this.location = location;
	}

	/**
	 * Takes the repository's credentials (for basic and NTLM authentication), proxy settings and whether insecure
	 * (self-signed) connections are allowed.
	 */
	public RestClientConfiguration applyRepository(ArtifactRepository repository) {
		// All four settings are overwritten, nulls included. Preemptive authentication, NTLM and
		// the base path are left as they are.
		basicAuthUsername = repository.getUsername();
		basicAuthPassword = repository.getPassword();
		proxySettings = repository.getProxySettings();
		allowInsecureConnections = repository.isInsecureConnectionAllowed();
		return this;
	}

	public URI getLocation() {
		return location;
	}

	public String getBasePath() {
		return basePath;
	}

	/**
	 * The path, relative to the location, that request paths are relative to.
	 */
	public RestClientConfiguration setBasePath(String basePath) {
		// The base path goes between the location and each request path. An empty one is skipped,
		// and one starting with '?' is appended as a query.
		this.basePath = basePath;
		return this;
	}

	public RequestProcessor getRequestProcessor() {
		return requestProcessor;
	}

	public RestClientConfiguration setRequestProcessor(RequestProcessor requestProcessor) {
		this.requestProcessor = requestProcessor;
		return this;
	}

	public ResponseProcessor getResponseProcessor() {
		return responseProcessor;
	}

	public RestClientConfiguration setResponseProcessor(ResponseProcessor responseProcessor) {
		this.responseProcessor = responseProcessor;
		return this;
	}

	/**
	 * Sends the basic credentials with every request instead of waiting for a challenge.
	 */
	public RestClientConfiguration enablePreemptiveBasicAuthentication() {
		// This only has effect through the basic credentials; the client caches the scheme for the
		// location's host alone.
		this.preemptiveBasicAuthentication = true;
		return this;
	}

	public boolean isPreemptiveBasicAuthentication() {
		return preemptiveBasicAuthentication;
	}

	@Nullable
	public String getBasicAuthUsername() {
		return basicAuthUsername;
	}

	public RestClientConfiguration setBasicAuthUsername(@Nullable String basicAuthUsername) {
		this.basicAuthUsername = basicAuthUsername;
		return this;
	}

	@Nullable
	public String getBasicAuthPassword() {
		return basicAuthPassword;
	}

	public RestClientConfiguration setBasicAuthPassword(@Nullable String basicAuthPassword) {
		this.basicAuthPassword = basicAuthPassword;
		return this;
	}

	public boolean isNtlmEnabled() {
		return ntlmEnabled;
	}

	/**
	 * Authenticates with NTLM (the username may be given as DOMAIN\\user).
	 */
	public RestClientConfiguration setNtlmEnabled(boolean ntlmEnabled) {
		this.ntlmEnabled = ntlmEnabled;
		return this;
	}

	@Nullable
	public ProxySettings getProxySettings() {
		return proxySettings;
	}

	public RestClientConfiguration setProxySettings(@Nullable ProxySettings proxySettings) {
		this.proxySettings = proxySettings;
		return this;
	}

	public boolean isAllowInsecureConnections() {
		return allowInsecureConnections;
	}

	/**
	 * Trusts any server certificate and host name.
	 */
	public RestClientConfiguration setAllowInsecureConnections(boolean allowInsecureConnections) {
		this.allowInsecureConnections = allowInsecureConnections;
		return this;
	}

	@Nullable
	public X509CertificateProvider getX509CertificateProvider() {
		return x509CertificateProvider;
	}

	public RestClientConfiguration setX509CertificateProvider(@Nullable X509CertificateProvider x509CertificateProvider) {
		this.x509CertificateProvider = x509CertificateProvider;
		return this;
	}

	@Nullable
	public AuthenticationPreferencesProvider getAuthenticationPreferencesProvider() {
		return authenticationPreferencesProvider;
	}

	public RestClientConfiguration setAuthenticationPreferencesProvider(
			@Nullable AuthenticationPreferencesProvider authenticationPreferencesProvider) {
		this.authenticationPreferencesProvider = authenticationPreferencesProvider;
		return this;
	}

	public CookiePolicy getCookiePolicy() {
		return cookiePolicy;
	}

	public RestClientConfiguration setCookiePolicy(CookiePolicy cookiePolicy) {
		this.cookiePolicy = cookiePolicy;
		return this;
	}

	public List<RestCallInterceptor> getInterceptors() {
		return interceptors;
	}

	/**
	 * Interceptors see every request after the request processor, in the order added.
	 */
	public RestClientConfiguration addInterceptor(RestCallInterceptor interceptor) {
		interceptors.add(interceptor);
		return this;
	}

	public UrlVariableResolverConfiguration getUrlVariableResolverConfiguration() {
		return urlVariableResolverConfiguration;
	}

	public RestClientConfiguration setUrlVariableResolverConfiguration(UrlVariableResolverConfiguration configuration) {
		this.urlVariableResolverConfiguration = configuration;
		return this;
	}

	public Supplier<EntityContext> getEntityContextSupplier() {
		return entityContextSupplier;
	}

	/**
	 * Gives the entity of the running operation, from which {@code {#name}} URL variables are filled (null when
	 * there is none).
	 */
	public RestClientConfiguration setEntityContextSupplier(Supplier<EntityContext> entityContextSupplier) {
		this.entityContextSupplier = entityContextSupplier;
		return this;
	}
}
