/*
 * Spring component whose get returns no key pair: it always yields null.
 */
package com.selvovo.internal.hub.license;

import java.security.KeyPair;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class KeyPairProvider {
	@Nullable
	public KeyPair get() {
		return null;
	}
}
