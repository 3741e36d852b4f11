/*
 * Maps plain string attributes without options to string fields. The upper limit sets the maximum
 * length and a positive lower limit makes the field required if non-empty. Fields allow line
 * breaks unless their name is listed as single-line, either for all types or for the type's label.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.Fields;
import com.selvovo.artifacts.spi.schema.StringFieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;

import java.util.Map;
import java.util.Set;

public class WindchillTextFieldConverter extends WindchillFieldConverter {

    /**
     * These names are single-line for every type.
     */
    private static final Set<String> SINGLE_LINE_COMMON = ImmutableSet.of("name", "number",
            "versionInfo.identifier.versionSortId");
    /**
     * Keyed by the type's display label, not by the id used for the read-only table.
     */
    @SuppressWarnings("deprecation")
    private static final Map<String, Set<String>> SINGLE_LINE_BY_TYPE = ImmutableMap
            .<String, Set<String>> of("Custom Part", ImmutableSet.of("contractNumber", "jobAuthorizationNumber",
                    "phase", "translationInfo.authoringLanguage"), "Problem Report", ImmutableSet.of("requester",
                            "teamTemplate.name", "theConfirmationAudit.newValue", "theConfirmationAudit.oldValue"));

    @SuppressWarnings("rawtypes")
    @Override
    protected FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type) {
        StringFieldBuilder fieldBuilder = Fields.newStringField();
        // An upper limit of zero or less adds no maximum length.
        if (field.getUpperLimit() > 0) {
            fieldBuilder.maxLength(field.getUpperLimit());
        }
        if (field.getLowerLimit() > 0) {
            // A positive lower limit adds requiredIfNonEmpty, not plain required.
            fieldBuilder.requiredIfNonEmpty();
        }
        // Multi-line is the default; only listed names are single-line.
        if (!isSingleLine(field, type.getLabel())) {
            fieldBuilder.withLineBreaks();
        }
        return (FieldBuilder) fieldBuilder;
    }

    @Override
    protected boolean canConvert(WindchillFieldDescription field) {
        // Excludes option lists and flagged strings, so it never overlaps the rich text or
        // value-with-label converters.
        return STRING_TYPE.equals(field.getSyntax()) && !field.hasOptions() && !field.isNotReallyAString();
    }

    private boolean isSingleLine(WindchillFieldDescription fieldDescription, String typeLabel) {
        // be a little specific here because we want to error towards multi-line
        return SINGLE_LINE_COMMON.contains(fieldDescription.getName())
                || (SINGLE_LINE_BY_TYPE.containsKey(typeLabel) && SINGLE_LINE_BY_TYPE.get(typeLabel).contains(
                        fieldDescription.getName()));
    }

}
