/*
 * Turns a Windchill field description into a schema Field. convert picks the first entry in
 * CONVERTERS whose canConvert accepts the description, and returns null when none does.
 * createField then builds the field from the subclass builder and applies read-only, required and
 * mapping rules from the static tables here. Subclasses supply only createFieldBuilder and
 * canConvert, and the subclasses shown keep no instance state.
 */
package com.selvovo.connector.ptc.windchill.convert.fields;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldPropertyKey;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillFieldDescription;
import com.selvovo.connector.ptc.windchill.schema.WindchillFieldTemplates;

import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.annotation.Nullable;

public abstract class WindchillFieldConverter {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss zzz";
    public static final String ALTERNATE_DATE_TIME_FORMAT = "yyyy/MM/dd HH:mm:ss zzz";
    public static final String STRING_TYPE = "string";

    /**
     * Property key under which value-with-label fields carry the artifact type id.
     */
    public static final FieldPropertyKey<String> OPTION_TYPE_ID = FieldPropertyKey.stringProperty("typeId");
    /**
     * Maps Windchill attribute names to common field templates. Three different priority attribute
     * names all map to PRIORITY.
     */
    private static final Map<String, FieldTemplate<?>> IDS_TO_FIELD_TEMPLATES = ImmutableMap
            .<String, FieldTemplate<?>> builder().put("description", ArtifactFields.DESCRIPTION)
            .put("thePersistInfo.modifyStamp", ArtifactFields.MODIFIED).put("name", ArtifactFields.SUMMARY)
            .put("number", ArtifactFields.FORMATTED_ID).put("thePersistInfo.createStamp", ArtifactFields.CREATED)
            .put("state.state", ArtifactFields.STATUS).put("theIssuePriority", ArtifactFields.PRIORITY)
            .put("theRequestPriority", ArtifactFields.PRIORITY).put("priority", ArtifactFields.PRIORITY)
            .put("thePersistInfo.updateCount", WindchillFieldTemplates.UPDATE_COUNT).build();

    /**
     * Names that are read-only for every type, on both creation and update.
     */
    @SuppressWarnings("deprecation")
    private static final Set<String> COMMON_READ_ONLY_FIELDS = ImmutableSet.of("number", "inheritedDomain",
            "versionInfo.identifier.versionLevel",
            "thePersistInfo.markForDelete", "thePersistInfo.modifyStamp",
            "thePersistInfo.updateCount", "thePersistInfo.updateStamp", "thePersistInfo.createStamp",
            "iterationInfo.branchId",
            "iterationInfo.latest", "iterationInfo.state", "state.atGate", "state.state");

    /**
     * Keys are base type ids as returned by getBaseType, the first two pipe-separated segments.
     * These names are read-only only when isCreation is false.
     */
    private static final Map<String, Set<String>> READ_ONLY_BY_TYPE = ImmutableMap
            .<String, Set<String>> builder()
            .put(WindchillTypes.PART.getFullyQualifiedTypeId(),
                    ImmutableSet.of("checkoutInfo.state", "collapsible", "hasResultingChange", "interopInfo.state",
                            "iterationInfo.note", "lock.note",
                            "lock.date", "name", "translationInfo.authoringLanguage", "validateUsage"))
            .put(WindchillTypes.CHANGE_NOTICE.getFullyQualifiedTypeId(),
                    ImmutableSet.of("flexible", "name", "teamTemplate.name"))
            .put(WindchillTypes.PROBLEM_REPORT.getFullyQualifiedTypeId(),
                    ImmutableSet.of("flexible", "name", "teamTemplate.name", "theConfirmationAudit.newValue",
                            "theConfirmationAudit.oldValue"))
            .put(WindchillTypes.CHANGE_REQUEST.getFullyQualifiedTypeId(),
                    ImmutableSet.of("flexible", "name", "teamTemplate.name", "theBusinessDecisionAudit.newValue",
                            "theBusinessDecisionAudit.oldValue"))
            .put(WindchillTypes.CHANGE_TASK.getFullyQualifiedTypeId(),
                    ImmutableSet.of("name", "teamTemplate.name"))
            .put(WindchillTypes.REQUIREMENT.getFullyQualifiedTypeId(),
                    ImmutableSet.of("checkoutInfo.state", "hasResultingChange", "interopInfo.state", "iterationInfo.note",
                            "lock.note", "lock.date"))
            .put(WindchillTypes.FOLDER.getFullyQualifiedTypeId(),
                    ImmutableSet.of("name"))
            .build();

    /**
     * The string predicates of the rich text, text and value-with-label converters exclude each
     * other, so at most one of them matches. A string that is isNotReallyAString but has no
     * "formattedText" in its name matches none of them, and convert returns null.
     */
    private static final WindchillFieldConverter[] CONVERTERS = { new WindchillDateTimeFieldConverter(),
            new WindchillRichTextFieldConverter(), new WindchillTextFieldConverter(),
            new WindchillValueWithLabelFieldConverter(), new WindchillBooleanFieldConverter(),
            new WindchillLongFieldConverter() };

    private static @Nullable
    WindchillFieldConverter getConverter(WindchillFieldDescription field) {
        for (WindchillFieldConverter converter : CONVERTERS) {
            if (converter.canConvert(field)) {
                return converter;
            }
        }
        return null;
    }

    public static @Nullable
    Field<?> convert(WindchillFieldDescription field, boolean isCreation, ValueWithLabel typeLabel) {
        // A syntax that no converter accepts produces null rather than a field.
        WindchillFieldConverter converter = getConverter(field);
        if (converter == null) {
            return null;
        }
        return converter.createField(field, isCreation, typeLabel);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private Field<?> createField(WindchillFieldDescription field, boolean isCreation, ValueWithLabel type) {
        // The identity is the Windchill attribute name and the label is its display label. The
        // rules are applied next, and create() comes last so that every rule is on the builder
        // before it is built.
        FieldBuilder<?, ?> builder = createFieldBuilder(field, type).identity(field.getName()).label(field.getLabel());
        applyReadOnly((FieldBuilder) builder, field, isCreation, type);
        applyRequiredness(builder, field);
        applyMapping((FieldBuilder) builder, field);
        return builder.create();
    }

    private void applyRequiredness(FieldBuilder<?, ?> builder, WindchillFieldDescription fieldDescription) {
        // Windchill does not report every attribute that must be set as required, so some are
        // forced to be required by name.
        if (fieldDescription.isRequired() || fieldDescription.getName().equals("name")
                || fieldDescription.getName().equals("thePersistInfo.updateCount")
                || fieldDescription.getName().equals("priority")
                || fieldDescription.getName().equals("theChangeNoticeComplexity")) {
            builder.required();
        }
    }

    private void applyReadOnly(FieldBuilder<?, ?> builder, WindchillFieldDescription fieldDescription,
            boolean isCreation, ValueWithLabel type) {
        // The per-type check applies only on update. For example, "name" on a part is read-only on
        // update but writable on creation. Common names are always read-only. Because of
        // short-circuiting, getBaseType, which can throw, runs only when isCreation is false.
        if ((!isCreation && READ_ONLY_BY_TYPE.containsKey(getBaseType(type.getId())) && READ_ONLY_BY_TYPE
                .get(getBaseType(type.getId())).contains(fieldDescription.getName()))
                || COMMON_READ_ONLY_FIELDS.contains(fieldDescription.getName())) {
            builder.readOnly();
        }
    }

    private String getBaseType(String id) {
        // Splits on a literal pipe, so "A|B|C" gives "A|B". An id with fewer than two segments
        // fails checkState with IllegalStateException.
        String[] splitId = id.split("\\|");
        Preconditions.checkState(splitId.length >= 2, "Expected at least 2 line delimited segments in ID %s", id);
        return splitId[0] + "|" + splitId[1];
    }

    private <T> void applyMapping(FieldBuilder<T, ?> builder, WindchillFieldDescription fieldDescription) {
        // Attribute names without an entry get no template mapping.
        if (IDS_TO_FIELD_TEMPLATES.containsKey(fieldDescription.getName())) {
            @SuppressWarnings("unchecked")
            FieldTemplate<T> fieldTemplate = (FieldTemplate<T>) IDS_TO_FIELD_TEMPLATES.get(fieldDescription.getName());
            builder.mapsTo(fieldTemplate);
        }
    }

    /**
     * Returns the kind-specific builder; createField sets its identity, label and rules
     * afterwards.
     */
    protected abstract FieldBuilder<?, ?> createFieldBuilder(WindchillFieldDescription field, ValueWithLabel type);

    /**
     * Only the first converter in CONVERTERS whose check passes is used.
     */
    protected abstract boolean canConvert(WindchillFieldDescription field);

}
