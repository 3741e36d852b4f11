/*
 * Registers Windchill converters and a null-value strategy with the value conversion
 * configuration. Each converter reads a Windchill string into an entity value (toEntityValue),
 * writes it back (toModelValue), or does both. Date, Revision, ValueWithLabel, Long, ContainerLink
 * and RichText values are covered. In most readers an empty string becomes a null entity value.
 * The null strategy turns an entity null back into an empty string, so "" stands for an absent
 * value in both directions.
 */
package com.selvovo.connector.ptc.windchill.convert;

import com.google.common.base.Strings;
import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactHandle;
import com.selvovo.artifacts.ArtifactHandleBuilder;
import com.selvovo.artifacts.ArtifactService;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ArtifactOptionsProvider;
import com.selvovo.artifacts.spi.Configurator;
import com.selvovo.artifacts.spi.conversion.NullValueStrategy;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.spi.conversion.ToModelValueConverter;
import com.selvovo.artifacts.spi.conversion.ValueConversionConfiguration;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.ptc.windchill.WindchillHtmlMarkupLanguageProvider;
import com.selvovo.connector.ptc.windchill.model.soap.WindchillWorkItem;
import com.selvovo.connector.ptc.windchill.schema.WindchillArtifactHandleSchema;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillValueConversionConfigurator extends Configurator<ValueConversionConfiguration> {
    @Override
    public void configure(ValueConversionConfiguration configurable) {
        configurable.registerConverter(WindchillDateConverter.class);
        configurable.registerConverter(WindchillRevisionConverter.class);
        configurable.registerConverter(WindchillValueWithLabelConverter.class);
        configurable.registerConverter(WindchillLongConverter.class);
        configurable.registerConverter(WindchillContainerLinkConverter.class);
        configurable.registerConverter(WindchillRichTextConverter.class);
        configurable.registerNullValueStrategy(WindChillNullValueStrategy.class);
    }

    /**
     * When the model value is null, the entity value stays null. When the entity value is null,
     * the model gets "" for every field and model type, which mirrors the converters' "" to null
     * checks.
     */
    protected static class WindChillNullValueStrategy implements NullValueStrategy {
        public @Nullable
        Object toEntityNullValue(Entity entity, Field<?> field) {
            return null;
        }

        public @Nullable
        Object toModelNullValue(Entity entity, Field<?> field, Type modelType) {
            return "";
        }
    }

    protected static class WindchillDateConverter implements ToEntityValueConverter<String, Date>,
            ToModelValueConverter<Date, String> {

        @Override
        public @Nullable
        Date toEntityValue(Entity entity, Field<Date> field, String value) {
            // An empty string means the attribute is unset, so no parse is attempted.
            if (value.equals("")) {
                return null;
            }
            WindchillDateParser dateParser = new WindchillDateParser();
            return dateParser.parseDate(value);
        }

        @Override
        public String toModelValue(Entity entity, Field<Date> field, Date value) {
            // Writing always uses the dash pattern in UTC, with zzz printing the UTC zone name.
            // The result therefore matches the first pattern that WindchillDateParser tries.
            SimpleDateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss zzz", Locale.US);
            simple.setTimeZone(TimeZone.getTimeZone("UTC"));
            return simple.format(value);
        }
    }

    protected static class WindchillRevisionConverter implements ToEntityValueConverter<String, Revision> {
        @Override
        public @Nullable
        Revision toEntityValue(Entity entity, Field<Revision> field, String value) {
            // There is no empty-string check: "" fails both patterns and surfaces as a
            // ConnectorException.
            WindchillDateParser dateParser = new WindchillDateParser();
            return Revision.timeBased(dateParser.parseDate(value));
        }
    }

    protected static class WindchillValueWithLabelConverter implements ToModelValueConverter<ValueWithLabel, String>,
            ToEntityValueConverter<String, ValueWithLabel> {
        @Inject
        private ArtifactOptionsProvider options;

        @Override
        public @Nullable
        String toModelValue(Entity entity, Field<ValueWithLabel> field, ValueWithLabel value) {
            // Only the option id is sent back; the label is dropped.
            return value.getId();
        }

        @Override
        public @Nullable
        ValueWithLabel toEntityValue(Entity entity, Field<ValueWithLabel> field, String value) {
            // An empty string means no option is selected.
            if (value.equals("")) {
                return null;
            }
            String id = value;
            // On initial population and on query, the value of the Project field comes over as a Windchill ID
            // of the form OR:com.ptc.projectmanagement.plan.ProjectTemplate:12345 (according to the standard behavior
            // of this endpoint). This should be mapped to OR:com.ptc.projectmanagement.plan.ProjectTemplate, which
            // is the fully qualified name under which this ID is associated in the schema.
            if (ArtifactFields.PROJECT.equals(field.getFieldTemplate())) {
                // Cuts everything from the last colon, so "...ProjectTemplate:12345" becomes
                // "...ProjectTemplate". A value with no colon gives lastIndexOf -1, and substring
                // then throws StringIndexOutOfBoundsException.
                id = value.substring(0, value.lastIndexOf(':'));
            }
            // getOrCreateById ensures we don't fetch any options we don't have to.
            return options.getOptions(entity, field).getOrCreateById(id);
        }
    }

    protected static class WindchillContainerLinkConverter implements ToModelValueConverter<ContainerLink, String>,
            ToEntityValueConverter<String, ContainerLink> {
        @Inject
        private ArtifactHandleBuilder handleBuilder;
        @Inject
        private ArtifactService artifactService;

        @Override
        public @Nullable
        String toModelValue(Entity entity, Field<ContainerLink> field, ContainerLink value) {
            ArtifactHandle target = value.getTarget();
            // A link without a target writes null; otherwise the target handle's LOCAL_ID
            // attribute is written.
            return target == null ? null : target.getAttribute(WindchillArtifactHandleSchema.LOCAL_ID);
        }

        @Override
        public @Nullable
        ContainerLink toEntityValue(Entity entity, Field<ContainerLink> field, String value) {
            // Only values containing "wt.folder.SubFolder" are resolved; every other value yields
            // no container link.
            if (!value.contains("wt.folder.SubFolder")) {
                // root folders have this weird value that throws us off
                return null;
            }
            // The injected builder gets the local id converted from the UFID, then creates the
            // handle. Each conversion then retrieves the container artifact, only to read its
            // summary for the link.
            handleBuilder.setAttribute(WindchillArtifactHandleSchema.LOCAL_ID,
                    WindchillWorkItem.convertUfidToLocalId(value));
            ArtifactHandle handle = handleBuilder.create();
            Artifact containerArtifact = artifactService.retrieveArtifact(handle);
            return ContainerLink.newBuilder().target(handle)
                    .summary(containerArtifact.getAttributeChecked(ArtifactFields.SUMMARY)).create();
        }
    }

    protected static class WindchillLongConverter implements ToEntityValueConverter<String, Long> {

        @Override
        public @Nullable
        Long toEntityValue(Entity entity, Field<Long> field, String value) {
            if (value.equals("")) {
                return null;
            }
            // strip thousands separators
            return Long.parseLong(value.replaceAll(",", ""));
        }
    }

    protected static class WindchillRichTextConverter implements ToEntityValueConverter<String, RichText>,
            ToModelValueConverter<RichText, String> {

        @Override
        public @Nullable
        String toModelValue(Entity entity, Field<RichText> field, RichText value) {
            // Null content is written as "".
            return Strings.nullToEmpty(value.getContent());
        }

        @Override
        public @Nullable
        RichText toEntityValue(Entity entity, Field<RichText> field, String value) {
            // A null string yields rich text with empty content, tagged with the Windchill HTML
            // media type.
            String content = Strings.nullToEmpty(value);
            return RichText.create(content, WindchillHtmlMarkupLanguageProvider.WINDCHILL_HTML_TYPE);
        }
    }
}
