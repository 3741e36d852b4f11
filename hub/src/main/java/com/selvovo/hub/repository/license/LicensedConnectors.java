/*
 * Immutable license value that names connector kinds either as a deny list or as an allow list,
 * never both. isEnabled uses the allow list when it has entries and otherwise allows every kind
 * not on the deny list. Both lists are copied into sets, so equality ignores order and duplicates.
 */
package com.selvovo.hub.repository.license;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Represents the connectors that are licensed for use.
 */
public class LicensedConnectors {

	private final Set<String> disabledConnectors;

	@Nullable
	private final Set<String> enabledConnectors;

	/**
	 * Builds an allow-list license; the empty deny list keeps the constructor's one-list rule
	 * satisfied.
	 */
	public static LicensedConnectors enabledConnectorsOnly(List<String> enabledConnectorKinds) {
		Preconditions.checkNotNull(enabledConnectorKinds, "Must provide enabledConnectorKinds");
		return new LicensedConnectors(ImmutableList.<String> of(), enabledConnectorKinds);
	}

	LicensedConnectors(List<String> disabledConnectors, List<String> enabledConnectors) {
		// Throws IllegalStateException when both lists are non-empty. Two empty lists are accepted
		// and enable every kind.
		Preconditions.checkState(disabledConnectors.isEmpty() || enabledConnectors.isEmpty(),
				"Must not specify disabledConnectors and enabledConnectors");
		this.disabledConnectors = ImmutableSet.copyOf(disabledConnectors);
		this.enabledConnectors = ImmutableSet.copyOf(enabledConnectors);
	}

	public boolean isEnabled(String connectorKind) {
		Preconditions.checkNotNull(connectorKind, "Must provide a connectorKind");
		// Example: with allow list {a}, isEnabled(b) is false; with an empty allow list and deny
		// list {b}, isEnabled(a) is true.
		if (enabledConnectors == null || enabledConnectors.isEmpty()) {
			return !disabledConnectors.contains(connectorKind);
		}
		return enabledConnectors.contains(connectorKind);
	}

	@Override
	public int hashCode() {
		return Objects.hash(disabledConnectors, enabledConnectors);
	}

	@Override
	public boolean equals(@Nullable Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!obj.getClass().equals(getClass())) {
			return false;
		}
		LicensedConnectors other = (LicensedConnectors) obj;
		return Objects.equals(disabledConnectors, other.disabledConnectors)
				&& Objects.equals(enabledConnectors, other.enabledConnectors);
	}
}
