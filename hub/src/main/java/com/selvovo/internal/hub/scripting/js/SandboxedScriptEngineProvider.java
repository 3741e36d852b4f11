/*
 * Hands out one Nashorn script engine per thread, created on that thread's first get call. Each
 * engine has a class filter that exposes only UUID, Locale and classes under java.text and
 * java.time to scripts. Repeated calls on one thread return the same engine, and different threads
 * get separate engines.
 */
package com.selvovo.internal.hub.scripting.js;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import javax.script.ScriptEngine;

import org.openjdk.nashorn.api.scripting.ClassFilter;
import org.openjdk.nashorn.api.scripting.NashornScriptEngineFactory;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Creates script engines which can only access whitelisted Java classes and packages.
 */
@Component
public class SandboxedScriptEngineProvider {

	private final NashornScriptEngineFactory nashornScriptEngineFactory = new NashornScriptEngineFactory();

	/**
	 * withInitial delays engine creation until first use on each thread. This class never replaces
	 * or removes the engine for that thread.
	 */
	private final ThreadLocal<ScriptEngine> engineThreadLocal = ThreadLocal
			.withInitial(() -> checkNotNull(nashornScriptEngineFactory.getScriptEngine(new WhitelistClassFilter())));

	private static String packageNamePrefix(String packageName) {
		// The trailing dot keeps java.time from matching an unrelated name such as java.timex,
		// while still admitting subpackages such as java.time.format.
		return packageName + ".";
	}

	private static final Set<String> WHITELISTED_PACKAGES = ImmutableSet.of(packageNamePrefix("java.text"),
			packageNamePrefix("java.time"));

	private static final Set<String> WHITELISTED_CLASSES = ImmutableSet.of(UUID.class.getName(), Locale.class.getName());

	private static class WhitelistClassFilter implements ClassFilter {

		@Override
		public boolean exposeToScripts(@Nullable String className) {
			// only whitelisted Java classes are available.
			return isWhitelistedClass(checkNotNull(className)) || isWhitelistedPackage(checkNotNull(className));
		}

		private boolean isWhitelistedClass(String className) {
			return WHITELISTED_CLASSES.contains(className);
		}

		private boolean isWhitelistedPackage(String className) {
			for (String whitelistedPackage : WHITELISTED_PACKAGES) {
				if (className.startsWith(whitelistedPackage)) {
					return true;
				}
			}
			return false;
		}

	}

	public ScriptEngine get() {
		return engineThreadLocal.get();
	}

}
