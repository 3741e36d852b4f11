package com.selvovo.artifacts.types;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;

import java.net.URI;
import java.util.Objects;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The HTTP proxy to reach a repository through, with optional credentials.
 */
public final class ProxySettings {

	private final URI location;
	@Nullable
	private final String username;
	@Nullable
	private final String password;

	private ProxySettings(URI location, @Nullable String username, @Nullable String password) {
		// Checked here, so both factories reject a null location.
		this.location = Preconditions.checkNotNull(location, "Must provide a location");
		// Username and password may each be null on their own; nothing requires them to come as a
		// pair.
		this.username = username;
		this.password = password;
	}

	public static ProxySettings create(URI location) {
		return new ProxySettings(location, null, null);
	}

	public static ProxySettings create(URI location, @Nullable String username, @Nullable String password) {
		return new ProxySettings(location, username, password);
	}

	public URI getLocation() {
		return location;
	}

	@Nullable
	public String getUsername() {
		return username;
	}

	@Nullable
	public String getPassword() {
		return password;
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (!(obj instanceof ProxySettings)) {
			return false;
		}
		ProxySettings other = (ProxySettings) obj;
		// The password takes part in equality and in the hash code, though toString leaves it out.
		return location.equals(other.location) && Objects.equals(username, other.username)
				&& Objects.equals(password, other.password);
	}

	@Override
	public int hashCode() {
		return Objects.hash(location, username, password);
	}

	/** Leaves the password out. */
	@Override
	public String toString() {
		// The password is left out so that logging or printing the settings does not reveal it.
		return MoreObjects.toStringHelper(ProxySettings.class).add("location", location).add("username", username)
				.toString();
	}
}
