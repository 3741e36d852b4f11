/*
 * Exposes one gauge, "roots". Its value is a list with one map per file system root, giving the
 * root's path, its total and free space in bytes, and whether the user.dir system property lies
 * under it. The set of roots is fixed when getMetrics is called. The space figures and the
 * working-directory check are recomputed each time the gauge is read.
 */
package com.selvovo.internal.hub.metrics;

import com.codahale.metrics.Gauge;
import com.codahale.metrics.Metric;
import com.codahale.metrics.MetricSet;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Gauges reporting space of the file system roots and whether the working directory lies on each of them.
 *
 */
public class FileSystemGaugeSet implements MetricSet {

    static final SystemPropertyKey<String> USER_DIR = SystemPropertyKey.stringProperty("user.dir");

    private final SystemProperties systemProperties;

    public FileSystemGaugeSet(SystemProperties systemProperties) {
        this.systemProperties = Preconditions.checkNotNull(systemProperties);
    }

    @Override
    public Map<String, Metric> getMetrics() {
        Map<String, Metric> gauges = new HashMap<>();
        // When listRoots returns null, no gauge is added and the returned map is empty.
        Optional.ofNullable(File.listRoots()).ifPresent(roots -> gauges.put("roots", (Gauge<?>) () -> getGauges(Arrays.asList(roots))));
        return ImmutableMap.copyOf(gauges);
    }

    private List<Map<String, Object>> getGauges(List<File> roots) {
        return roots.stream().map(rootGauges()).collect(ImmutableList.toImmutableList());
    }

    private Function<File, Map<String, Object>> rootGauges() {
        // ImmutableMap.of keeps these four keys in this order.
        return root -> ImmutableMap.of(
                "path", root.getPath(),
                "totalSpace", root.getTotalSpace(),
                "freeSpace", root.getFreeSpace(),
                "usedByHub", isUsedByHub(root));
    }

    private boolean isUsedByHub(File root) {
        // Path.startsWith compares whole name elements, so on Windows a user.dir of C:\hub lies
        // under root C:\ but not under D:\.
        return Paths.get(systemProperties.getPropertyChecked(USER_DIR)).startsWith(root.toPath());
    }
}
