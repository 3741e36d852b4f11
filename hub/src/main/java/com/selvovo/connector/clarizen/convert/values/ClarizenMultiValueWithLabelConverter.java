/*
 * Converts multi-option values to and from Clarizen's semicolon-separated ID strings. Outbound,
 * option IDs are joined with ";". Inbound, the external-ID part of the string is split on ";" and
 * each non-empty ID is resolved through getOrCreateById on the options the provider returns for
 * the entity and field.
 */
package com.selvovo.connector.clarizen.convert.values;

import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.clarizen.convert.ClarizenTypeIdUtility;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class ClarizenMultiValueWithLabelConverter
        implements
        ToEntityValueConverter<String, List<ValueWithLabel>>,
        ToModelValueConverter<List<ValueWithLabel>, String> {

    @Inject
    private ArtifactOptionsProvider provider;

    @Override
    public @Nullable String toModelValue(Entity artifact, @SuppressWarnings("null")
    Field<List<ValueWithLabel>> field, List<ValueWithLabel> value) {
        // Order is kept, an empty list gives an empty string, and labels are not written.
        return value.stream()
                .map(ValueWithLabel::getId)
                .collect(Collectors.joining(";"));
    }

    @Override
    public @Nullable List<ValueWithLabel> toEntityValue(Entity artifact,
            @SuppressWarnings("null") Field<List<ValueWithLabel>> field,
            String value) {
        // A null external id becomes "", and empty option ids are skipped, so "" gives an empty
        // list. For example, "a;b" gives options a and b.
        String values = Strings.nullToEmpty(ClarizenTypeIdUtility.getExternalId(value));
        return Arrays.stream(values.split(";"))
                .filter(Predicates.notNull())
                .filter(optionId -> !optionId.isEmpty())
                .map(optionId -> toValueWithLabel(artifact, field, optionId))
                .collect(Collectors.toList());
    }

    /**
     * Options are fetched from the provider for each ID; nothing is cached here.
     */
    private ValueWithLabel toValueWithLabel(Entity entity, Field<?> field, String optionId) {
        return provider.getOptions(entity, field)
                .getOrCreateById(optionId);
    }

}
