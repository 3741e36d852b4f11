package com.selvovo.stubs.servers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers of the outside tools that the connectors reach: what every stand-in shares, its start on a port
 * of this machine, routing, JSON, ids and clock. Each tool's stand-in,
 * {@code com.selvovo.stubs.servers.<tool>.<Tool>Server}, keeps the tool's items in memory and checks the user and
 * secret that it was started with. Not the tool itself: only what the connectors call.
 */
public abstract class StandIn {

	public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	/**
	 * Answers one request.
	 */
	public interface Handler {
		void handle(Exchange exchange) throws Exception;
	}

	private static final class Route {
		final String method;
		final String[] segments;
		final Handler handler;

		Route(String method, String pattern, Handler handler) {
			this.method = method;
			this.segments = split(pattern);
			this.handler = handler;
		}

		/**
		 * The path's variables when the path matches: {@code {name}} takes one segment, a last {@code {name*}}
		 * the rest of the path.
		 */
		Map<String, String> match(String[] path) {
			Map<String, String> variables = new HashMap<>();
			for (int i = 0; i < segments.length; i++) {
				String segment = segments[i];
				if (segment.startsWith("{") && segment.endsWith("*}")) {
					variables.put(segment.substring(1, segment.length() - 2),
							String.join("/", java.util.Arrays.copyOfRange(path, Math.min(i, path.length), path.length)));
					return variables;
				}
				if (i >= path.length) {
					return null;
				}
				if (segment.startsWith("{") && segment.endsWith("}")) {
					variables.put(segment.substring(1, segment.length() - 1), path[i]);
				} else if (!segment.equals(path[i])) {
					return null;
				}
			}
			return segments.length == path.length ? variables : null;
		}
	}

	protected final String user;
	protected final String secret;
	private final List<Route> routes = new ArrayList<>();
	private final AtomicLong ids = new AtomicLong(1000);
	private long lastMillis;
	private HttpServer server;
	private ExecutorService executor;

	protected StandIn(String user, String secret) {
		this.user = user;
		this.secret = secret;
		routes();
	}

	/**
	 * Registers the tool's endpoints with {@link #route(String, String, Handler)}.
	 */
	protected abstract void routes();

	/**
	 * Whether the request carries the credentials of the user and secret; the default takes any request.
	 */
	protected boolean authorize(Exchange exchange) throws Exception {
		return true;
	}

	/**
	 * The tool's refusal of a request without valid credentials; 401 by default.
	 */
	protected void refuse(Exchange exchange) throws IOException {
		exchange.text(401, "Unauthorized");
	}

	/**
	 * The tool's answer to a path it doesn't serve; 404 by default.
	 */
	protected void notFound(Exchange exchange) throws IOException {
		exchange.text(404, "Not found: " + exchange.method() + " " + exchange.path());
	}

	/**
	 * Whether the stand-in answers HTTPS, with a certificate of its own made at start, rather than HTTP.
	 */
	protected boolean isHttps() {
		return false;
	}

	protected final void route(String method, String pattern, Handler handler) {
		routes.add(new Route(method, pattern, handler));
	}

	public final synchronized StandIn start(int port) {
		try {
			InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
			if (isHttps()) {
				HttpsServer https = HttpsServer.create(address, 0);
				https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
				server = https;
			} else {
				server = HttpServer.create(address, 0);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		executor = Executors.newCachedThreadPool(runnable -> {
			Thread thread = new Thread(runnable, getClass().getSimpleName());
			thread.setDaemon(true);
			return thread;
		});
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);
		server.start();
		return this;
	}

	public final synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	public final int port() {
		return server.getAddress().getPort();
	}

	/**
	 * The stand-in's base URL, such as {@code http://localhost:8081}.
	 */
	public final String url() {
		return (isHttps() ? "https" : "http") + "://localhost:" + port();
	}

	/**
	 * A new id, unique within the stand-in.
	 */
	protected final long nextId() {
		return ids.incrementAndGet();
	}

	/**
	 * The time now, later than every time answered before, so that changed-since searches tell items apart.
	 */
	protected final synchronized Instant now() {
		lastMillis = Math.max(lastMillis + 1, System.currentTimeMillis());
		return Instant.ofEpochMilli(lastMillis);
	}

	private void dispatch(HttpExchange httpExchange) throws IOException {
		Exchange exchange = new Exchange(httpExchange);
		try {
			String[] path = split(exchange.path());
			for (Route route : routes) {
				Map<String, String> variables = route.method.equalsIgnoreCase(exchange.method()) ? route.match(path) : null;
				if (variables != null) {
					exchange.pathVariables.putAll(variables);
					if (!authorize(exchange)) {
						refuse(exchange);
					} else {
						route.handler.handle(exchange);
					}
					return;
				}
			}
			notFound(exchange);
		} catch (Exception e) {
			if (!exchange.answered()) {
				exchange.text(500, e.toString());
			}
		} finally {
			httpExchange.close();
		}
	}

	private static String[] split(String path) {
		String trimmed = path.replaceAll("^/+|/+$", "");
		return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
	}

	/**
	 * A key store with a new self-signed certificate for localhost, made with the JDK's keytool.
	 */
	private static SSLContext selfSignedContext() throws IOException {
		char[] password = "stand-in".toCharArray();
		File folder = Files.createTempDirectory("stand-in").toFile();
		File keyStoreFile = new File(folder, "stand-in.p12");
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		try {
			Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "2", "-dname", "CN=localhost", "-ext",
					"san=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(),
					"-storepass", new String(password), "-keypass", new String(password)).redirectErrorStream(true)
					.start();
			process.getInputStream().readAllBytes();
			if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
				throw new IOException("keytool could not make the stand-in's certificate");
			}
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(keyStoreFile)) {
				keyStore.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keyStore, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers.getKeyManagers(), null, null);
			return context;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException(e);
		} finally {
			keyStoreFile.delete();
			folder.delete();
		}
	}
}
