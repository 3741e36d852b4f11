/*
 * Models the artifact types the connector supports: six element types named in a fixed list, plus
 * package and diagram. allTypes builds a fresh list on every call, and the lookups filter it by
 * artifact type, by resource type with the element's dcterms type, or by label id, taking the
 * first match. Unmatched names raise ConnectorException, while getChecked calls get on the
 * Optional.
 */
package com.selvovo.connector.sparxsystems.procloudserver.options;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jdt.annotation.Nullable;

public abstract class ProCloudServerArtifactType implements ValueWithLabels.ToValueWithLabel {

	/**
	 * A shared package instance; allTypes adds its own new package instance, not this one.
	 */
	public static final ProCloudServerArtifactType PACKAGE = new ProCloudServerPackageType();
	private static final List<String> SUPPORTED_ELEMENT_TYPES = ImmutableList.of("Requirement", "UseCase", "Actor",
			"Class", "Component", "Interface");

	public static ProCloudServerArtifactType fromArtifactType(String artifactType) {
		return allTypes().stream().filter(type -> type.artifactType().equals(artifactType)).findFirst().orElseThrow(
				() -> new ConnectorException("Unsupported Pro Cloud Server artifact type " + artifactType));
	}

	public static List<ProCloudServerArtifactType> allTypes() {
		// Order matters for findFirst: element types come first in list order, then package, then
		// diagram.
		List<ProCloudServerArtifactType> allTypes = new ArrayList<>(SUPPORTED_ELEMENT_TYPES.stream()
				.map(type -> new ProCloudServerElementType(type)).collect(Collectors.toList()));
		allTypes.add(new ProCloudServerPackageType());
		allTypes.add(new ProCloudServerDiagramType());
		return allTypes;
	}

	public static ProCloudServerArtifactType from(String resourceType, @Nullable String dcTermsType) {

		return findSupportedType(resourceType, dcTermsType).orElseThrow(() -> new ConnectorException(
				String.format("Unsupported Pro Cloud Server artifact type %s %s", dcTermsType, resourceType)));
	}

	private static Optional<ProCloudServerArtifactType> findSupportedType(String resourceType,
			@Nullable String dcTermsType) {
		return allTypes().stream().filter(resourceTypeMatches(resourceType)) //
				.filter(elementsDcTermsTypeMatches(resourceType, dcTermsType)) //
				.findFirst();
	}

	private static Predicate<? super ProCloudServerArtifactType> resourceTypeMatches(String resourceType) {
		return type -> type.resourceType().equals(resourceType);
	}

	private static Predicate<? super ProCloudServerArtifactType> elementsDcTermsTypeMatches(String resourceType,
			@Nullable String dcTermsType) {
		// Non-element resources match on resource type alone. For Element the dcterms type must
		// equal the element name, so resource Element with dcterms Actor picks the Actor type, and
		// a null dcterms matches no element type.
		return type -> !"Element".equals(resourceType) //
				|| type.artifactType().equals(dcTermsType);
	}

	public static boolean isSupported(@Nullable String resourceType, @Nullable String dcTermsType) {
		// A null resource type is reported unsupported instead of reaching equals.
		return resourceType != null && findSupportedType(resourceType, dcTermsType).isPresent();
	}

	public static ProCloudServerArtifactType getChecked(ValueWithLabel type) {
		String id = type.getId();
		// Matches on the label id from toValueWithLabel; when nothing matches, get throws
		// NoSuchElementException.
		return ProCloudServerArtifactType.allTypes().stream() //
				.filter(artifactType -> artifactType.toValueWithLabel().getId().equals(id)) //
				.findFirst().get();
	}

	public abstract boolean isParent();

	public abstract boolean isContainer();

	public abstract String artifactType();

	public abstract String resourceType();

	public boolean isElement() {
		return resourceType().equals("Element");
	}

	public boolean isPackage() {
		return resourceType().equals("Package");
	}

	public boolean isDiagram() {
		return resourceType().equals("Diagram");
	}

}
