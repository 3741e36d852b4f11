/*
 * Formats values shown in value-mapping descriptions and errors. Each overload ends in the private
 * generic format, which turns null into "Empty" and otherwise applies a conversion function. Plain
 * objects go straight to the injected ValueFormatterService. Artifact handles are first resolved
 * through the caller's ArtifactHandleWithSummaryProvider; a lookup that throws
 * ArtifactNotFoundException becomes "Deleted". Links whose entity already carries a formatted ID
 * and summary are formatted directly, and other links fall back to resolving their target handle.
 */
package com.selvovo.internal.hub.transform.options;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.exceptions.ArtifactNotFoundException;
import com.selvovo.artifacts.schema.StandardField;
import com.selvovo.artifacts.schema.StandardFields;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.hub.formatter.ValueFormatterService;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummary;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;

import java.util.Optional;
import java.util.function.Function;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class ValueMappingValueFormatter {

    private static final String DELETED_VALUE_LABEL = "Deleted";
    private static final String EMPTY_VALUE_LABEL = "Empty";

    private final ValueFormatterService valueFormatter;

    @Inject
    public ValueMappingValueFormatter(ValueFormatterService valueFormatter) {
        this.valueFormatter = Preconditions.checkNotNull(valueFormatter);
    }

    public String format(@Nullable Object value) {
        return format(s -> valueFormatter.format(s), value);
    }

    /**
     * A null handle skips the provider and reaches the one-argument overload as null, so it prints
     * "Empty". A resolved handle-with-summary is passed to the object overload and formatted by
     * the service.
     */
    public String format(@Nullable ArtifactHandle artifactHandle,
            ArtifactHandleWithSummaryProvider handleWithSummaryProvider) {
        try {
            ArtifactHandleWithSummary handleWithSummary = Optional.ofNullable(artifactHandle)
                    .map(handleWithSummaryProvider::getHandleWithSummary).orElse(null);
            return format(handleWithSummary);
        } catch (ArtifactNotFoundException e) {
            return DELETED_VALUE_LABEL;
        }
    }

    String format(@Nullable ArtifactLink artifactLink,
            ArtifactHandleWithSummaryProvider handleWithSummaryProvider) {
        return format(s -> {
            if (hasPopulatedFormattedIdAndSummary(s)) {
                return valueFormatter.format(s);
            } else {
                // Links without both fields fall back to resolving the target handle through the
                // provider. A target that no longer exists is then labelled "Deleted" rather than
                // raising an error.
                return format(s.getTarget(), handleWithSummaryProvider);
            }
        }, artifactLink);
    }

    private boolean hasPopulatedFormattedIdAndSummary(Entity entity) {
        return hasPopulatedField(entity, StandardFields.FORMATTED_ID)
                && hasPopulatedField(entity, StandardFields.SUMMARY);
    }

    /**
     * The schema check runs first, so isAttributeEmpty is only asked about fields the entity's
     * schema declares.
     */
    private boolean hasPopulatedField(Entity entity, StandardField field) {
        return entity.getSchema().hasField(field) && !entity.isAttributeEmpty(field);
    }

    private <S> String format(Function<S, String> toStringFunction, @Nullable S value) {
        if (value == null) {
            return EMPTY_VALUE_LABEL;
        }
        return toStringFunction.apply(value);
    }
}
