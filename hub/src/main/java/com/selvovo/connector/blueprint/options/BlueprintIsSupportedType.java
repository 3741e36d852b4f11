/*
 * Filters Blueprint artifact types down to those whose base artifact type is in a fixed set of
 * names. A null type, or a type with an unlisted base type, fails the test.
 */
package com.selvovo.connector.blueprint.options;

import com.google.common.base.Predicate;
import com.selvovo.connector.blueprint.model.BlueprintType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public class BlueprintIsSupportedType implements Predicate<BlueprintType> {

	private static final Set<String> SUPPORTED_BASE_TYPES = new HashSet<String>(Arrays.asList("Actor", "BusinessProcess",
			"Document", "DomainDiagram", "GenericDiagram", "Glossary", "Model", "PrimitiveFolder", "Process",
			"Storyboard", "TextualRequirement", "UIMockup", "UseCase", "UseCaseDiagram"));

	@Override
	public boolean apply(@Nullable BlueprintType type) {
		// The lookup is an exact, case-sensitive string match against the set.
		return (type != null && SUPPORTED_BASE_TYPES.contains(type.getBaseArtifactType()));
	}

}
