package com.selvovo.metrics;

import static com.google.common.base.Preconditions.checkNotNull;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;

/**
 * The name of a metric, made of segments.
 */
public final class MetricsName {

	private final List<String> segments;

	private MetricsName(List<String> segments) {
		// The copy is immutable, so a name never changes after it is made and can serve as a map
		// key.
		this.segments = ImmutableList.copyOf(segments);
	}

	public static MetricsName name(String first, String... rest) {
		// The builder also throws NullPointerException for a null element of rest.
		return new MetricsName(ImmutableList.<String>builder().add(checkNotNull(first)).add(rest).build());
	}

	public static MetricsName name(Class<?> type, String... rest) {
		// name(MetricsName.class, "a") prints as com.selvovo.metrics.MetricsName.a.
		return name(type.getName(), rest);
	}

	public static MetricsName name(MetricsName base, String... rest) {
		return new MetricsName(ImmutableList.<String>builder().addAll(base.segments).add(rest).build());
	}

	public List<String> getSegments() {
		return segments;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		return obj instanceof MetricsName && segments.equals(((MetricsName) obj).segments);
	}

	@Override
	public int hashCode() {
		return segments.hashCode();
	}

	@Override
	public String toString() {
		// Dots inside segments are not escaped, so name("a.b") and name("a", "b") both print a.b
		// yet are not equal.
		return Joiner.on('.').join(segments);
	}
}
