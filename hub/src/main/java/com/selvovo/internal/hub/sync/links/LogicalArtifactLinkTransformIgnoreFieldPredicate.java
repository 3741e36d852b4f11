/*
 * Accepts a field mapping only when it has no scripted value transformation, so link rewriting
 * leaves script-transformed fields to their script.
 */
package com.selvovo.internal.hub.sync.links;

import com.selvovo.hub.mapping.FieldMapping;
import com.selvovo.hub.scripting.js.ScriptedValueTransformationPredicates;

import java.util.function.Predicate;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
class LogicalArtifactLinkTransformIgnoreFieldPredicate implements Predicate<FieldMapping> {
    @Override
    public boolean test(@Nullable FieldMapping fieldMapping) {
        return ScriptedValueTransformationPredicates.isScriptedTransformation().negate().test(fieldMapping);
    }
}
