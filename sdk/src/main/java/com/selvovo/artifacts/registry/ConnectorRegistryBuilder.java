package com.selvovo.artifacts.registry;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.spi.AbstractArtifactConnector;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;
import com.selvovo.metrics.Timer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a {@link ConnectorRegistry}. Connectors are the concrete subclasses of {@link AbstractArtifactConnector}
 * named {@code *Connector} under {@code com/selvovo}, with a public no-argument constructor: those on the class path,
 * and those in the jars of the connector root folder (each jar, or each sub-folder of jars, is one connector with its
 * own class loader that also sees the jars of the library folder).
 */
public class ConnectorRegistryBuilder {

	private static final Logger LOGGER = LoggerFactory.getLogger(ConnectorRegistryBuilder.class);

	/**
	 * Only classes below this path whose names end in Connector are considered. Other connector
	 * classes are never found.
	 */
	private static final String PACKAGE_PATH = "com/selvovo/";

	private static final String CLASS_SUFFIX = "Connector.class";

	private @Nullable File connectorRootFolder;

	private @Nullable File connectorLibraryRootFolder;

	private @Nullable MetricsService metrics;

	ConnectorRegistryBuilder() {
	}

	public ConnectorRegistryBuilder connectorRootFolder(File folder) {
		this.connectorRootFolder = folder;
		return this;
	}

	public ConnectorRegistryBuilder connectorLibraryRootFolder(File folder) {
		this.connectorLibraryRootFolder = folder;
		return this;
	}

	public ConnectorRegistryBuilder metrics(MetricsService metrics) {
		this.metrics = metrics;
		return this;
	}

	public ConnectorRegistry create() {
		// The field is read once into a local, so the null check and the later uses see the same
		// value.
		MetricsService metricsService = metrics;
		Timer.TimerContext timer = metricsService == null ? null
				: metricsService.timer(MetricsName.name(ConnectorRegistry.class, "discovery")).time();
		try {
			List<ArtifactConnector> connectors = new ArrayList<>();
			ClassLoader classLoader = ConnectorRegistry.class.getClassLoader();
			// Class-path connectors go first, so a folder connector of the same kind replaces them
			// in ConnectorRegistry.
			connectors.addAll(instantiate(findConnectorClassNames(classLoader), classLoader));
			File folder = connectorRootFolder;
			if (folder != null) {
				for (List<URL> connectorJars : listConnectorJars(folder)) {
					List<URL> urls = new ArrayList<>(connectorJars);
					urls.addAll(listJars(connectorLibraryRootFolder));
					// Each connector gets its own loader over its jars plus the library jars, with
					// the SDK's loader as parent. This keeps one connector's classes out of sight
					// of another.
					ClassLoader connectorLoader = new URLClassLoader(urls.toArray(new URL[0]), classLoader);
					Set<String> names = new LinkedHashSet<>();
					// Only the connector's own jars are scanned for connector classes, not the
					// library jars.
					for (URL jar : connectorJars) {
						names.addAll(classNamesInJar(toFile(jar)));
					}
					connectors.addAll(instantiate(names, connectorLoader));
				}
			}
			if (metricsService != null) {
				metricsService.counter(MetricsName.name(ConnectorRegistry.class, "connectors"))
						.increment(connectors.size());
			}
			return new ConnectorRegistry(connectors);
		} finally {
			if (timer != null) {
				timer.stop();
			}
		}
	}

	private static List<ArtifactConnector> instantiate(Set<String> classNames, ClassLoader classLoader) {
		List<ArtifactConnector> connectors = new ArrayList<>();
		for (String className : classNames) {
			Class<?> type;
			try {
				// Passing false loads the class without running its static initialisers, so
				// classes that are skipped below run no code.
				type = Class.forName(className, false, classLoader);
			} catch (ClassNotFoundException | LinkageError e) {
				LOGGER.debug("Skipping {}", className, e);
				continue;
			}
			// Only public, concrete subclasses of AbstractArtifactConnector are instantiated.
			// Other *Connector classes are skipped without a log entry.
			if (!AbstractArtifactConnector.class.isAssignableFrom(type) || Modifier.isAbstract(type.getModifiers())
					|| !Modifier.isPublic(type.getModifiers())) {
				continue;
			}
			try {
				connectors.add((ArtifactConnector) type.getConstructor().newInstance());
			} catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
				LOGGER.warn("Cannot create connector {}", className, e);
			}
		}
		return connectors;
	}

	/**
	 * The names of the classes named {@code *Connector} under {@code com/selvovo} on the class path of the loader.
	 */
	private static Set<String> findConnectorClassNames(ClassLoader classLoader) {
		Set<String> names = new LinkedHashSet<>();
		try {
			// There is one resource for each class-path root that holds com/selvovo/, either a
			// directory or a jar.
			for (URL root : Collections.list(classLoader.getResources(PACKAGE_PATH))) {
				if ("file".equals(root.getProtocol())) {
					// The root points at com/selvovo, so going up two levels gives the class-path
					// root. Relative paths then start at com, e.g.
					// com/selvovo/x/FooConnector.class.
					Path base = Paths.get(root.toURI()).resolve("../..").normalize();
					try (Stream<Path> files = Files.walk(Paths.get(root.toURI()))) {
						files.filter(file -> file.getFileName().toString().endsWith(CLASS_SUFFIX))
								.forEach(file -> names.add(toClassName(base.relativize(file).toString())));
					}
				} else {
					URLConnection connection = root.openConnection();
					if (connection instanceof JarURLConnection) {
						JarURLConnection jarConnection = (JarURLConnection) connection;
						// Without caching, the JarFile is not shared, so closing it below affects
						// no other user of the URL.
						jarConnection.setUseCaches(false);
						try (JarFile jar = jarConnection.getJarFile()) {
							String prefix = jarConnection.getEntryName();
							for (JarEntry entry : Collections.list(jar.entries())) {
								if (entry.getName().startsWith(prefix) && entry.getName().endsWith(CLASS_SUFFIX)) {
									// The prefix ends in com/selvovo/, so cutting prefix.length()
									// - PACKAGE_PATH.length() characters keeps the name from com/
									// on. E.g. prefix lib/classes/com/selvovo/ (24 characters)
									// minus 12 cuts "lib/classes/".
									names.add(toClassName(entry.getName().substring(prefix.length() - PACKAGE_PATH.length())));
								}
							}
						}
					}
				}
			}
		} catch (IOException e) {
			// I/O failures abort discovery with an unchecked exception. Unlike instantiation
			// failures, they are not skipped.
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return names;
	}

	/**
	 * Entries are matched from the jar root, so connector classes must sit at com/selvovo/
	 * directly in the jar.
	 */
	private static Set<String> classNamesInJar(File jarFile) {
		Set<String> names = new LinkedHashSet<>();
		try (JarFile jar = new JarFile(jarFile)) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				if (name.startsWith(PACKAGE_PATH) && name.endsWith(CLASS_SUFFIX)) {
					names.add(toClassName(name));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + jarFile, e);
		}
		return names;
	}

	/**
	 * The jars of each connector in the folder: a jar directly in it, or all jars of a sub-folder.
	 */
	private static List<List<URL>> listConnectorJars(File folder) {
		List<List<URL>> connectors = new ArrayList<>();
		// listFiles gives null when the folder is missing or cannot be read. In that case there
		// are no folder connectors.
		File[] children = folder.listFiles();
		if (children == null) {
			return connectors;
		}
		// Sorting gives a stable load order, so when kinds clash, the connector last in name order
		// wins.
		java.util.Arrays.sort(children);
		for (File child : children) {
			if (child.isDirectory()) {
				List<URL> jars = listJars(child);
				// A sub-folder without jars is no connector, and files not ending in .jar are
				// ignored.
				if (!jars.isEmpty()) {
					connectors.add(jars);
				}
			} else if (child.getName().endsWith(".jar")) {
				connectors.add(ImmutableList.of(toUrl(child)));
			}
		}
		return connectors;
	}

	private static List<URL> listJars(@Nullable File folder) {
		List<URL> jars = new ArrayList<>();
		// A library folder that is unset or missing gives no jars.
		File[] files = folder == null ? null : folder.listFiles((dir, name) -> name.endsWith(".jar"));
		if (files != null) {
			java.util.Arrays.sort(files);
			for (File file : files) {
				jars.add(toUrl(file));
			}
		}
		return jars;
	}

	private static URL toUrl(File file) {
		try {
			return file.toURI().toURL();
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String toClassName(String path) {
		// Turns a relative path into a class name. E.g. com\selvovo\x\FooConnector.class becomes
		// com.selvovo.x.FooConnector; backslashes are handled for Windows paths.
		return path.replace('\\', '/').replace(".class", "").replace('/', '.');
	}
}
