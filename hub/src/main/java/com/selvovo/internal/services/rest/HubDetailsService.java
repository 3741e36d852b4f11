/*
 * Gathers a diagnostic snapshot of the running hub: versions, lifecycle availability, filtered
 * system properties, classpath jars found through their manifests, the first installed license as
 * a generic map, the data source description and the processor count. retrieve() is the only
 * public entry point. It recomputes every part on each call, including a fresh manifest scan of
 * this class's loader and of each discovered connector's loader. Classpath entries are keyed and
 * sorted by manifest URL, so the same jar reached through several class loaders becomes one entry.
 */
package com.selvovo.internal.services.rest;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.gson.Gson;
import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.hub.executor.CheckedExecutor;
import com.selvovo.hub.license.License;
import com.selvovo.hub.license.LicenseSerializer;
import com.selvovo.hub.license.LicenseService;
import com.selvovo.hub.license.NonVerifying;
import com.selvovo.hub.license.exceptions.LicenseExpiredException;
import com.selvovo.hub.license.exceptions.NoLicenseConfiguredException;
import com.selvovo.hub.repository.ConnectorDiscoveryService;
import com.selvovo.hub.version.HubVersionConfiguration;
import com.selvovo.hub.version.SdkConnectorsVersionConfiguration;
import com.selvovo.internal.services.rest.model.ClasspathEntry;
import com.selvovo.internal.services.rest.model.RestHubDetails;
import com.selvovo.services.LifecycleController;
import com.selvovo.services.rest.model.HubAvailability;
import com.selvovo.services.rest.model.RestDataSourceDescription;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class HubDetailsService {

    /**
     * Entries are matched as plain string prefixes, so "java." admits "java.version". Entries
     * without a trailing dot, such as "connectors.directory", also admit any longer name that
     * starts with them. A name like "path.separator" matches none and is left out.
     */
    private static final List<String> SYSTEM_PROPERTY_PREFIXES_WHITELIST = ImmutableList.of("java.", "os.", "derby.",
            "sun.", "file.", "user.", "com.selvovo.", "hub.", "repositories.directory",
            "database.configuration.directory", "connectors.directory", "brand.directory", "drivers.directory",
            "jdbc.libraries.path", "libraries.directory", "platform.temporary.directory", "authentication.scripts.path",
            "connector.requirements.path", "tasktop.safemode");

    private final ConnectorDiscoveryService connectorDiscoveryService;
    private final LicenseService licenseService;
    private final LicenseSerializer licenseSerializer;
    private final HubVersionConfiguration hubVersionProvider;
    private final SdkConnectorsVersionConfiguration sdkConnectorsVersionProvider;
    private final LifecycleController lifecycleController;
    private final DataSourceDescriptionService dataSourceDescriptionService;

    static boolean isWhitelistedSystemProperty(String systemPropertyName) {
        return SYSTEM_PROPERTY_PREFIXES_WHITELIST.stream()
                .anyMatch(prefix -> systemPropertyName.startsWith(prefix));
    }

    @Inject
    HubDetailsService(HubVersionConfiguration hubVersionProvider,
            SdkConnectorsVersionConfiguration sdkConnectorsVersionProvider, LifecycleController lifecycleController,
            ConnectorDiscoveryService connectorDiscoveryService, LicenseService licenseService,
            @NonVerifying LicenseSerializer licenseSerializer,
            DataSourceDescriptionService dataSourceDescriptionService) {
        this.hubVersionProvider = hubVersionProvider;
        this.sdkConnectorsVersionProvider = sdkConnectorsVersionProvider;
        this.lifecycleController = lifecycleController;
        this.connectorDiscoveryService = connectorDiscoveryService;
        this.licenseService = licenseService;
        this.licenseSerializer = licenseSerializer;
        this.dataSourceDescriptionService = dataSourceDescriptionService;
    }

    /**
     * retrieve the details of this hub.
     * 
     * @return the details of this hub.
     */
    public RestHubDetails retrieve() {
        // Every helper runs on each call, so each request rescans manifests and re-lists licenses;
        // the license part may be null.
        return new RestHubDetails(hubVersionProvider.hubVersion(),
                sdkConnectorsVersionProvider.sdkConnectorsVersionProperties(), getAvailability(),
                getSystemProperties(), listClasspathEntries(), currentLicense(), dataSourceDetails(), getRuntimeDetails());
    }

    private Map<String, String> getRuntimeDetails() {
        Map<String, String> details = new HashMap<>();
        Runtime runtime = Runtime.getRuntime();
        // Holds a single key whose value is the JVM's processor count as decimal text, e.g. "8" on
        // an eight-processor host.
        details.put("availableProcessors", MoreObjects.firstNonNull(Integer.toString(runtime.availableProcessors()), ""));
        return details;
    }

    private HubAvailability getAvailability() {
        // Reflects only the lifecycle controller's running flag; no other component is probed.
        return lifecycleController.isRunning() ? HubAvailability.AVAILABLE : HubAvailability.UNAVAILABLE;
    }

    private RestDataSourceDescription dataSourceDetails() {
        return dataSourceDescriptionService.retrieve();
    }

    @Nullable
    private Map<String, Object> currentLicense() {

        List<License> list = licenseService.list();
        if (list.isEmpty()) {
            return null;
        } else {
            // Only the first license in the list is reported.
            String json = licenseSerializer.serialize(list.get(0));
            // Gson parses into an untyped map, so nested objects become maps and JSON numbers
            // become Double values.
            return new Gson().fromJson(json, Map.class);
        }
    }

    private Map<String, String> getSystemProperties() {
        Properties properties = System.getProperties();
        HashMap<String, String> map = new HashMap<>();
        // Reads the live JVM properties at call time and copies only names that pass the prefix
        // filter; values are turned into strings, with null mapped to "".
        properties.entrySet().stream().filter(e -> isWhitelistedSystemProperty(e.getKey().toString()))
                .forEach(e -> map.put(e.getKey().toString(), MoreObjects.firstNonNull(e.getValue(), "").toString()));
        return map;
    }

    private List<ClasspathEntry> listClasspathEntries() {
        // The TreeMap sorts entries by manifest URL string, which fixes the order of the returned
        // list and lets addClasspathEntries skip URLs already seen.
        SortedMap<String, ClasspathEntry> classpathEntryByUrl = new TreeMap<>();
        // The block can throw IOException while reading manifests; CheckedExecutor.run takes it,
        // and its handling decides what callers of retrieve see.
        CheckedExecutor.run(() -> {
            Set<ClassLoader> classLoaders = getClassLoaders();
            for (ClassLoader classLoader : classLoaders) {
                addClasspathEntries(classpathEntryByUrl, classLoader);
            }
        });
        return ImmutableList.copyOf(classpathEntryByUrl.values());
    }

    private Set<ClassLoader> getClassLoaders() {
        Set<ClassLoader> classLoaders = new HashSet<>();
        // The hub's own loader is always scanned; connector loaders go into a set, so connectors
        // sharing one loader cause a single scan.
        classLoaders.add(HubDetailsService.class.getClassLoader());
        for (ArtifactConnector connector : getConnectorsSafely()) {
            classLoaders.add(connector.getClass().getClassLoader());
        }
        return classLoaders;
    }

    private Set<ArtifactConnector> getConnectorsSafely() {
        try {
            return connectorDiscoveryService.getConnectors();
        } catch (LicenseExpiredException | NoLicenseConfiguredException e) {
            return ImmutableSet.of();
        }
    }

    private void addClasspathEntries(SortedMap<String, ClasspathEntry> classpathEntryByUrl, ClassLoader classLoader)
            throws IOException {

        // ClassLoader.getResources also returns resources visible through parent loaders, so the
        // same manifest URL often appears for several loaders.
        Enumeration<URL> resources = classLoader.getResources("META-INF/MANIFEST.MF");
        while (resources.hasMoreElements()) {
            URL manifestUrl = resources.nextElement();
            String manifestPath = manifestUrl.toString();

            // Skipping known URLs avoids parsing a manifest twice; the first entry made for a URL
            // is kept.
            if (!classpathEntryByUrl.containsKey(manifestPath)) {
                classpathEntryByUrl.put(manifestPath, createClasspathEntry(manifestUrl));
            }
        }
    }

    private ClasspathEntry createClasspathEntry(URL manifestUrl) throws IOException {
        try (InputStream manifestStream = manifestUrl.openStream()) {
            Manifest manifest = new Manifest(manifestStream);

            // Either value is null when the manifest lacks that header, as in plain non-OSGi jars.
            String bundleSymbolicName = manifest.getMainAttributes().getValue("Bundle-SymbolicName");
            String bundleVersion = manifest.getMainAttributes().getValue("Bundle-Version");
            String path = manifestUrl.toString();
            path = stripFilePartFromManifestUrl(path);
            return new ClasspathEntry(path, bundleSymbolicName, bundleVersion);
        }
    }

    /**
     * For a jar URL such as "jar:file:/opt/lib/a.jar!/META-INF/MANIFEST.MF", everything from the
     * first '!' is cut, giving "jar:file:/opt/lib/a.jar".
     */
    String stripFilePartFromManifestUrl(String manifestUrl) {
        // strip out the jar!/META-INF/MANIFEST.MF part. That way we can use the
        // ManifestURL as a path.

        // Figure out terminator: should be one of "/", "\\" or "!"
        if (manifestUrl.indexOf('!') != -1) {
            return manifestUrl.substring(0, manifestUrl.indexOf('!'));
        } else {
            // Without '!', the URL must end in META-INF/MANIFEST.MF with '/' or '\' separators, so
            // "file:/opt/classes/META-INF/MANIFEST.MF" gives "file:/opt/classes". Any other shape
            // fails checkState with IllegalStateException.
            Matcher matcher = Pattern.compile("(.*?)[/\\\\]META-INF[/\\\\]MANIFEST\\.MF").matcher(manifestUrl);
            Preconditions.checkState(matcher.matches());
            return matcher.group(1);
        }
    }

}
