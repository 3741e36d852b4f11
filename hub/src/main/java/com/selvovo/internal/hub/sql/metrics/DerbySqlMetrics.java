/*
 * Adds Derby-specific gauges on top of the per-table ones. One gauge reports the size of the Derby
 * system home directory. Two more, used and max entries, are added for each Derby cache manager
 * MBean that belongs to this database. Cache managers are found on the platform MBean server and
 * kept only when their db key ends with the last path segment of the JDBC URL. A failed proxy read
 * is reported as -1.
 */
package com.selvovo.internal.hub.sql.metrics;

import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.collect.Iterables;
import com.selvovo.hub.sql.datasource.DataSourceMatchers;
import com.selvovo.hub.transaction.ExternalPersistence;
import com.selvovo.internal.hub.sql.SqlCheckedExecutor;
import com.selvovo.internal.hub.sql.datasource.DerbyState;
import com.selvovo.metrics.Gauge;
import com.selvovo.metrics.MetricsName;
import com.selvovo.metrics.MetricsService;

import java.lang.management.ManagementFactory;
import java.lang.reflect.UndeclaredThrowableException;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.inject.Inject;
import javax.management.JMX;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.Query;
import javax.sql.DataSource;

import org.apache.derby.mbeans.CacheManagerMBean;

public class DerbySqlMetrics extends DefaultSqlMetrics {

    private final DerbyState derbyState;

    @Inject
    public DerbySqlMetrics(MetricsService metricsService, @ExternalPersistence DataSource dataSource,
            SqlMetricsStatements statements, DerbyState derbyState) {
        super(metricsService, dataSource, statements, DataSourceMatchers.derby());
        this.derbyState = derbyState;
    }

    @Override
    public void initialize() {
        // The superclass runs first, so the table gauges exist before the directory and cache
        // gauges are added.
        super.initialize();
        initializeDatabaseMetrics();
        initializeCacheManagerMetrics();
    }

    private void initializeDatabaseMetrics() {
        getMetricsService().registerGauge(MetricsName.name(METRICS_BASE_NAME, "derby", "size"),
                createDirectorySizeGauge(), 60, TimeUnit.SECONDS);
    }

    DirectorySizeGauge createDirectorySizeGauge() {
        // The gauge adds up every file under the Derby system home taken from derbyState.
        Path path = derbyState.getDerbySystemHome().toPath();
        return new DirectorySizeGauge(path);
    }

    private void initializeCacheManagerMetrics() {
        // Initialize cache metrics
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        Set<ObjectName> objectNames = getCacheManagerObjectNames(server);
        for (ObjectName objectName : objectNames) {
            CacheManagerMBean proxy = JMX.newMBeanProxy(server, objectName, CacheManagerMBean.class);
            String name = objectName.getKeyProperty("name");
            // Unlike the table gauges, these are registered without a polling period. The MBean's
            // name key becomes one segment of the metric name.
            getMetricsService().registerGauge(MetricsName.name(METRICS_BASE_NAME, "cache", name, "usedEntries"),
                    handleProxyException(() -> proxy.getUsedEntries()));
            getMetricsService().registerGauge(MetricsName.name(METRICS_BASE_NAME, "cache", name, "maxEntries"),
                    handleProxyException(() -> proxy.getMaxEntries()));
        }
    }

    /**
     * A JMX proxy reports checked failures, such as an MBean that is no longer registered, as
     * UndeclaredThrowableException, and these read as -1. Runtime exceptions still reach the
     * caller of the gauge.
     */
    Gauge<Long> handleProxyException(Supplier<Long> supplier) {
        return () -> {
            try {
                return supplier.get();
            } catch (UndeclaredThrowableException e) {
                // the proxy call failed, report an unavailable value
                return -1L;
            }
        };
    }

    Set<ObjectName> getCacheManagerObjectNames(MBeanServer server) {
        return getDerbyObjectNames(server).stream()
                .filter(cacheManagerFilter())
                .collect(Collectors.toSet());
    }

    Predicate<ObjectName> cacheManagerFilter() {
        // Only include mbeans whose database matches the last path segment of this database's location. We account
        // for objectName quoting rules in Derby and directory separator normalization
        String derbyPath = getDatabaseLocation();
        // For location C:\data\hubdb the backslashes become slashes, the last segment is hubdb,
        // and quoting then stripping the leading quote leaves hubdb followed by a closing quote.
        // An empty location leaves no segment, and getLast then throws.
        String quotedPath = ObjectName.quote(Iterables.getLast(Splitter.on('/').omitEmptyStrings()
                .split(derbyPath.replace('\\', '/'))))
                // strip the leading quote
                .substring(1);
        return objectName -> {
            String value = objectName.getKeyProperty("db");
            // A db value must end with the segment and its closing quote. An MBean with no db key
            // is left out.
            return value != null && value.endsWith(quotedPath);
        };
    }

    Set<ObjectName> getDerbyObjectNames(MBeanServer server) {
        // Building the ObjectName can throw a checked exception, hence SqlCheckedExecutor. The
        // query keeps only MBeans in the Derby domain that are CacheManagerMBean instances.
        return SqlCheckedExecutor.call(() -> {
            ObjectName domain = new ObjectName("org.apache.derby:*");
            return server.queryNames(domain, Query.isInstanceOf(Query.value(CacheManagerMBean.class.getName())));
        });
    }

    String getDatabaseLocation() {
        // For jdbc:derby:/data/hub the result is /data/hub. Any other URL fails checkState with
        // IllegalStateException.
        return SqlCheckedExecutor.call(() -> {
            try (Connection connection = getDataSource().getConnection()) {
                final String url = connection.getMetaData().getURL();
                Preconditions.checkState(url.startsWith("jdbc:derby:"), "Database url must start with Derby url prefix.");
                return url.substring("jdbc:derby:".length());
            }
        });
    }
}
