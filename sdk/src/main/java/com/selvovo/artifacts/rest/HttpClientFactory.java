package com.selvovo.artifacts.rest;

import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ProxySettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.config.AuthSchemes;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.TrustAllStrategy;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.ssl.SSLContextBuilder;
import org.apache.http.ssl.SSLContexts;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Builds the Apache HTTP client of a {@link RestClientConfiguration}: credentials (basic, NTLM), proxy, SSL (insecure
 * trust, client certificate) and cookie handling.
 */
class HttpClientFactory {

	private HttpClientFactory() {
	}

	/**
	 * The cookie store comes from the caller, so cookies last as long as the caller keeps that
	 * store.
	 */
	static CloseableHttpClient create(RestClientConfiguration configuration, BasicCookieStore cookieStore) {
		BasicCredentialsProvider credentialsProvider = new BasicCredentialsProvider();
		String username = configuration.getBasicAuthUsername();
		// Without a user name, no target credentials are set. The credentials apply to every host
		// and port (AuthScope.ANY), and with NTLM enabled they become NTCredentials.
		if (username != null) {
			String password = configuration.getBasicAuthPassword();
			credentialsProvider.setCredentials(AuthScope.ANY,
					configuration.isNtlmEnabled() ? ntCredentials(username, password)
							: new UsernamePasswordCredentials(username, password));
		}
		RequestConfig.Builder requestConfig = RequestConfig.custom()
				.setCookieSpec(configuration.getCookiePolicy() == CookiePolicy.DISABLED ? CookieSpecs.IGNORE_COOKIES
						: CookieSpecs.STANDARD);
		List<String> authSchemes = authenticationSchemes(configuration);
		// With an empty list, the client's default scheme order stays.
		if (!authSchemes.isEmpty()) {
			requestConfig.setTargetPreferredAuthSchemes(authSchemes);
		}
		// Connections are capped at 20 per route and 50 in all.
		HttpClientBuilder builder = HttpClientBuilder.create().setDefaultCookieStore(cookieStore)
				.setDefaultCredentialsProvider(credentialsProvider).setMaxConnPerRoute(20).setMaxConnTotal(50)
				.setSSLSocketFactory(sslSocketFactory(configuration));
		ProxySettings proxySettings = configuration.getProxySettings();
		if (proxySettings != null) {
			URI proxyLocation = proxySettings.getLocation();
			HttpHost proxy = new HttpHost(proxyLocation.getHost(), proxyLocation.getPort(),
					proxyLocation.getScheme() == null ? "http" : proxyLocation.getScheme());
			builder.setProxy(proxy);
			String proxyUsername = proxySettings.getUsername();
			// Proxy credentials are scoped to the proxy's host and port. An empty proxy user name
			// sets none.
			if (proxyUsername != null && !proxyUsername.isEmpty()) {
				credentialsProvider.setCredentials(new AuthScope(proxy),
						new UsernamePasswordCredentials(proxyUsername, proxySettings.getPassword()));
			}
		}
		builder.setDefaultRequestConfig(requestConfig.build());
		return builder.build();
	}

	private static List<String> authenticationSchemes(RestClientConfiguration configuration) {
		AuthenticationPreferencesProvider preferences = configuration.getAuthenticationPreferencesProvider();
		List<String> schemes = new ArrayList<>(
				preferences == null ? new ArrayList<>() : preferences.provideAuthenticationPreferences());
		// Explicit preferences win. Only when none are given does NTLM bring NTLM and then Basic.
		if (schemes.isEmpty() && configuration.isNtlmEnabled()) {
			schemes.add(AuthSchemes.NTLM);
			schemes.add(AuthSchemes.BASIC);
		}
		return schemes;
	}

	/**
	 * A user name of the form DOMAIN\\user is split into domain and user.
	 */
	private static Credentials ntCredentials(String username, @Nullable String password) {
		String domain = null;
		String user = username;
		int separator = username.indexOf('\\');
		if (separator >= 0) {
			domain = username.substring(0, separator);
			user = username.substring(separator + 1);
		}
		return new NTCredentials(user, password, workstation(), domain);
	}

	@Nullable
	private static String workstation() {
		try {
			// The local host name serves as the NTLM workstation. If it cannot be resolved, null
			// is passed.
			return InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException e) {
			return null;
		}
	}

	private static SSLConnectionSocketFactory sslSocketFactory(RestClientConfiguration configuration) {
		try {
			SSLContextBuilder sslContext = SSLContexts.custom();
			if (configuration.isAllowInsecureConnections()) {
				// With insecure connections on, every server certificate is trusted. Below, the
				// host name is also not checked (NoopHostnameVerifier).
				sslContext.loadTrustMaterial(TrustAllStrategy.INSTANCE);
			}
			X509CertificateProvider certificateProvider = configuration.getX509CertificateProvider();
			if (certificateProvider != null) {
				// The same password opens the PKCS12 file and its private key.
				char[] password = certificateProvider.provideCertificatePassword().toCharArray();
				sslContext.loadKeyMaterial(loadKeyStore(certificateProvider.provideCertificate(), password), password);
			}
			SSLContext context = sslContext.build();
			return configuration.isAllowInsecureConnections()
					? new SSLConnectionSocketFactory(context, NoopHostnameVerifier.INSTANCE)
					: new SSLConnectionSocketFactory(context);
		} catch (GeneralSecurityException | IOException e) {
			// Key and certificate setup failures surface as ConnectorException, with the cause
			// kept.
			throw new ConnectorException("Cannot set up SSL: " + e.getMessage(), e);
		}
	}

	private static KeyStore loadKeyStore(File certificate, char[] password)
			throws GeneralSecurityException, IOException {
		// The client certificate must be a PKCS12 file.
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(certificate)) {
			keyStore.load(in, password);
		}
		return keyStore;
	}
}
