package com.selvovo.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.io.Resources;
import com.selvovo.hub.executor.CheckedExecutor;

import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A {@link ScriptFragmentProvider} implementation that loads the script fragment from a {@link URL}.
 */
public abstract class AbstractScriptFragmentProvider implements ScriptFragmentProvider {

	/**
	 * The URL of the resource to load.
	 */
	private final URL resourceUrl;

	/**
	 * Creates a new {@link AbstractScriptFragmentProvider}.
	 * 
	 * @param resourceUrl
	 *            the URL of the resource to load.
	 * @throws NullPointerException
	 *             if {@code resourceUrl} is {@code null}.
	 */
	protected AbstractScriptFragmentProvider(final URL resourceUrl) {
		this.resourceUrl = checkNotNull(resourceUrl, "Must provide resourceUrl");
	}

	@Override
	public String getScriptFragment() {
		// The resource is read again on every call, decoded as UTF-8; nothing is cached.
		// CheckedExecutor.call runs the read, which can throw IOException, so a missing or
		// unreadable resource fails here rather than at construction.
		return CheckedExecutor.call(() -> Resources.toString(resourceUrl, StandardCharsets.UTF_8));
	}

}
