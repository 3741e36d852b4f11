/*
 * Supplies JDBC Driver instances for one repository, choosing the driver class from the configured
 * driver kind. get resolves the class through getDriverClass, which tries candidate class names in
 * order through getOrCreateClassLoader. It then instantiates the class reflectively and passes it
 * to the SqlDriverHandler, which deregisters it from DriverManager and runs vendor hooks. Jars
 * come from the repository's driver-location attribute, then from a system-property directory, and
 * otherwise from this class's own class loader. Class loaders for directories are held in a static
 * weak-valued cache shared by every provider instance.
 */
package com.selvovo.internal.connector.tasktop.sql.driver;

import com.google.common.base.Preconditions;
import com.google.common.base.Throwables;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.UncheckedExecutionException;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.annotations.RepositoryScoped;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.tasktop.sql.SqlFieldTemplates;
import com.selvovo.internal.connector.tasktop.sql.SqlConnectorConstants;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.sql.Driver;
import java.sql.DriverManager;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javax.inject.Inject;
import javax.inject.Provider;

import org.eclipse.jdt.annotation.Nullable;

@RepositoryScoped
public class JdbcDriverProvider implements Provider<Driver> {
	static final String DEFAULT_LOCATION_SYSTEM_PROPERTY = "com.selvovo.connector.tasktop.sql.drivers.location";
	/**
	 * Each driver kind maps to candidate class names that are tried in list order; for MySQL the
	 * cj package name comes first and the older package name second.
	 */
	private static final Map<ValueWithLabel, List<String>> DRIVER_CLASSES = ImmutableMap.of(
			SqlConnectorConstants.DERBY_DRIVER, ImmutableList.of("org.apache.derby.jdbc.EmbeddedDriver"),
			SqlConnectorConstants.MYSQL_DRIVER,
			ImmutableList.of("com.mysql.cj.jdbc.NonRegisteringDriver", "com.mysql.jdbc.NonRegisteringDriver"),
			SqlConnectorConstants.ORACLE_DRIVER, ImmutableList.of("oracle.jdbc.OracleDriver"),
			SqlConnectorConstants.MS_SQL_SERVER_DRIVER, ImmutableList
					.of("com.microsoft.sqlserver.jdbc.SQLServerDriver"),
			SqlConnectorConstants.POSTGRES_SERVER_DRIVER, ImmutableList.of("org.postgresql.Driver"));
	/**
	 * Keyed by directory, so repositories pointing at the same directory share one loader, and
	 * therefore the same Driver classes, while that loader is still strongly reachable somewhere.
	 */
	private static final Cache<File, ClassLoader> classLoaders;
	static {

		// initialize the DriverManager before any driver is loaded via a URLClassLoader
		DriverManager.getDrivers();

		// the cache of classloaders has weak values so that classloaders (and classes loaded with them) that are no
		// longer referenced can be collected.
		classLoaders = CacheBuilder.newBuilder().weakValues().build();
	}

	/**
	 * Clear classloader cache (e.g. for testing)
	 */
	static void clearClassLoaders() {
		// After invalidation the next lookup builds a fresh URLClassLoader; loaders already handed
		// out stay usable by whoever holds them.
		classLoaders.invalidateAll();
	}

	private final ArtifactRepository repository;

	private final SqlDriverHandler driverHandler;

	@Inject
	public JdbcDriverProvider(ArtifactRepository repository) {
		// The handler is chosen once, at construction, from the repository's driver kind;
		// SqlDriverHandler.create throws IllegalStateException for an unsupported kind.
		this(repository, SqlDriverHandler.create(repository));
	}

	/**
	 * Lets a caller supply the handler directly instead of deriving it from the repository.
	 */
	JdbcDriverProvider(ArtifactRepository repository, SqlDriverHandler driverHandler) {
		this.driverHandler = Preconditions.checkNotNull(driverHandler);
		this.repository = Preconditions.checkNotNull(repository);
	}

	/**
	 * Each call produces a new Driver instance; only the class loader is reused through the cache.
	 */
	@Override
	public Driver get() {
		Class<? extends Driver> driverClass = getDriverClass();
		Driver driver;
		try {
			driver = newInstance(driverClass);
		} catch (ReflectiveOperationException e) {
			// Reflective failures are wrapped with their message; a class that cannot be found by
			// any candidate name fails earlier, in getDriverClass.
			throw new ConnectorException(MessageFormat.format("Failed to instantiate driver: {0}", e.getMessage()), e);
		}
		// Runs before the driver is returned, so deregistration and vendor checks, such as the
		// Oracle version check, happen before any caller sees the driver.
		driverHandler.driverCreated(driver);
		return driver;
	}

	/**
	 * Requires a no-argument constructor that is accessible from here; getDeclaredConstructor
	 * finds it whatever its visibility, but newInstance throws IllegalAccessException if it cannot
	 * be reached.
	 */
	Driver newInstance(Class<? extends Driver> driverClass) throws InstantiationException, IllegalAccessException,
			IllegalArgumentException, InvocationTargetException, NoSuchMethodException, SecurityException {
		return driverClass.getDeclaredConstructor().newInstance();
	}

	@SuppressWarnings("unchecked")
	Class<? extends Driver> getDriverClass() {
		ValueWithLabel selectedDriver = repository.getAttributeChecked(SqlFieldTemplates.JDBC_DRIVER);

		// The first name that loads wins, and ClassNotFoundException is swallowed so the next name
		// is tried; for example, with only the older MySQL jar present, the cj name fails and
		// com.mysql.jdbc.NonRegisteringDriver is loaded.
		for (String driverClassName : DRIVER_CLASSES.get(selectedDriver)) {
			try {
				return loadClass(driverClassName);
			} catch (ClassNotFoundException e) {
				// keep trying other classes
			}
		}

		// Reached only when every candidate failed; the message lists all tried names joined with
		// commas.
		throw new ConnectorException(MessageFormat.format(
				"Cannot load {0} JDBC driver class. Tried to load classes {1}.", selectedDriver.getLabel(),
				String.join(",", DRIVER_CLASSES.get(selectedDriver))));
	}

	@SuppressWarnings("unchecked")
	private Class<? extends Driver> loadClass(String driverClassName) throws ClassNotFoundException {
		// Passing true runs the class's static initializers inside the chosen loader.
		return (Class<? extends Driver>) Class.forName(driverClassName, true, getOrCreateClassLoader());
	}

	/**
	 * Attributes and the system property are read again on each call, so a changed setting takes
	 * effect on the next lookup.
	 */
	ClassLoader getOrCreateClassLoader() {
		File location = repository.getAttribute(SqlFieldTemplates.JDBC_DRIVER_LOCATION);
		if (location != null) {
			// if an explicit location is set then create a classloader for that
			// directory
			return getOrCreateClassLoader(location);
		}

		// check if there is a default location set for all jars
		File defaultLocation = resolveDefaultLocation();
		// An explicit location that is invalid fails loudly, but an unusable default location has
		// already been filtered to null, so it silently falls through to the classpath.
		if (defaultLocation != null) {
			return getOrCreateClassLoader(defaultLocation);
		}

		// fallback, use current classpath
		return getClass().getClassLoader();
	}

	@Nullable
	private File resolveDefaultLocation() {
		// The property is ignored unless it names an existing directory.
		return Optional.ofNullable(System.getProperty(DEFAULT_LOCATION_SYSTEM_PROPERTY)).map(File::new)
				.filter(File::exists).filter(File::isDirectory).orElse(null);
	}

	/**
	 * Cache.get runs the callable only on a cache miss, and concurrent misses for the same key
	 * wait for a single load.
	 */
	ClassLoader getOrCreateClassLoader(final File location) {
		try {
			return classLoaders.get(location, new Callable<ClassLoader>() {
				@Override
				public ClassLoader call() {
					return createClassLoader(location);
				}
			});
		} catch (ExecutionException | UncheckedExecutionException e) {
			// Failures from createClassLoader arrive wrapped; unchecked causes, including
			// ConnectorException, are rethrown unchanged so their messages reach the caller, and
			// anything else is wrapped.
			Throwable cause = e.getCause();
			Throwables.throwIfUnchecked(cause);
			throw new ConnectorException("Unable to create classloader for driver", e);
		}
	}

	/**
	 * Validation runs in order: the path must exist, must be a directory and must contain at least
	 * one jar. The resulting URLClassLoader uses the system class loader as its parent.
	 */
	protected ClassLoader createClassLoader(File location) {
		checkExists(location);
		checkDirectory(location);
		List<URL> jarUrls = findJarFiles(location);
		return new URLClassLoader(jarUrls.toArray(new URL[jarUrls.size()]));
	}

	List<URL> findJarFiles(File location) {
		List<URL> jarUrls = new ArrayList<>();
		findJarFiles(location, jarUrls);
		// An empty or jar-free directory is rejected here rather than producing a loader that
		// finds nothing.
		if (jarUrls.isEmpty()) {
			throw new ConnectorException(MessageFormat.format("{0} does not contain any .jar files: {1}",
					getDriverLocationFieldLabel(), location.getPath()));
		}
		return jarUrls;
	}

	private void findJarFiles(File location, final List<URL> jarUrls) {
		try {
			// walkFileTree recurses into subdirectories, so jars at any depth are included, in the
			// order the walk visits them.
			Files.walkFileTree(location.toPath(), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(@Nullable Path path, @Nullable BasicFileAttributes attrs) {
					// The suffix test is case-sensitive, so a name ending in ".JAR" is skipped.
					if (path != null && path.toFile().isFile() && path.toString().endsWith(".jar")) {
						try {
							jarUrls.add(path.toUri().toURL());
						} catch (MalformedURLException e) {
							// this should never happen as we're starting with a path
							throw new IllegalStateException(e);
						}
					}
					return FileVisitResult.CONTINUE;
				}
			});
		} catch (IOException e) {
			// An I/O failure during the walk becomes an unchecked exception, which
			// getOrCreateClassLoader rethrows as-is.
			throw new IllegalStateException(e);
		}
	}

	private void checkDirectory(File location) {
		if (!location.isDirectory()) {
			throw new ConnectorException(MessageFormat.format("{0} must be a filesystem directory: {1}",
					getDriverLocationFieldLabel(), location.getPath()));
		}

	}

	/**
	 * The field's display label from the schema is used in every user-facing location error.
	 */
	private String getDriverLocationFieldLabel() {
		return repository.getSchema().getFieldChecked(SqlFieldTemplates.JDBC_DRIVER_LOCATION).getLabel();
	}

	private void checkExists(File location) {
		if (!location.exists()) {
			throw new ConnectorException(MessageFormat.format("{0} does not exist: {1}",
					getDriverLocationFieldLabel(), location.getPath()));
		}
	}

}
