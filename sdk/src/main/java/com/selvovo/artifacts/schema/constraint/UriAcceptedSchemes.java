package com.selvovo.artifacts.schema.constraint;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Configuration of {@link UriFieldConstraints#SCHEMES}: the URI schemes accepted, e.g. http and https.
 */
public final class UriAcceptedSchemes {

	private final Set<String> uriSchemes;

	public UriAcceptedSchemes(Set<String> uriSchemes) {
		// Copied into an ImmutableSet: null elements throw, duplicates collapse, and later changes
		// to the caller's set do not show.
		this.uriSchemes = ImmutableSet.copyOf(uriSchemes);
	}

	public Set<String> getUriSchemes() {
		return uriSchemes;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof UriAcceptedSchemes)) {
			return false;
		}
		UriAcceptedSchemes other = (UriAcceptedSchemes) obj;
		// Set equality ignores order but not case; "HTTP" and "http" are different schemes here.
		return uriSchemes.equals(other.uriSchemes);
	}

	@Override
	public int hashCode() {
		return Objects.hash(uriSchemes);
	}

	@Override
	public String toString() {
		return MoreObjects.toStringHelper(UriAcceptedSchemes.class).add("uriSchemes", uriSchemes).toString();
	}
}
