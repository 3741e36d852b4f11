/*
 * Turns one schema field into a field builder. It asks each converter in a fixed list whether it
 * accepts the field, and stops at the first that does. That converter creates the builder inside
 * managedFields. HpNgaFieldPropertiesConverter then sets identity, label, required, volatility and
 * read-only on it. A field that no converter accepts, or whose converter returns null, is left out
 * without any error.
 */
package com.selvovo.connector.hp.nga.convert.fields;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.spi.schema.FieldBuilder;
import com.selvovo.artifacts.spi.schema.ManagedFields;
import com.selvovo.connector.hp.nga.model.HpNgaSchemaField;

import java.util.List;

import org.eclipse.jdt.annotation.Nullable;

public class HpNgaFieldConversion {

    /**
     * Order is significant because getConverter returns the first match. Moving an entry changes
     * which converter handles a field that several would accept. The list is immutable and built
     * once per instance.
     */
    private final List<HpNgaFieldConverter> converters;
    private final RepositoryStateProvider repositoryStateProvider;

    public HpNgaFieldConversion(boolean hasReleaseField, RepositoryStateProvider repositoryStateProvider) {
        // hasReleaseField reaches only the value-with-label converter. It is fixed for the life of
        // this instance.
        this.converters = createConverters(hasReleaseField);
        this.repositoryStateProvider = repositoryStateProvider;
    }

    private List<HpNgaFieldConverter> createConverters(boolean hasReleaseField) {
        return ImmutableList.of(new HpNgaBooleanFieldConverter(), new HpNgaDatetimeConverter(),
                new HpNgaLongFieldConverter(), new HpNgaRevisionFieldConverter(), new HpNgaStringFieldConverter(),
                new HpNgaRichTextFieldConverter(), new HpNgaContainerLinkFieldConverter(),
                new HpNgaMultiContainerLinkFieldConverter(), new HpNgaArtifactLinkFieldConverter(),
                new HpNgaMultiArtifactLinkFieldConverter(), new HpNgaAttachmentFieldConverter(),
                new HpNgaCommentFieldConverter(),
                new HpNgaPersonHandleFieldConverter(),
                new HpNgaValueWithLabelFieldConverter(hasReleaseField), new HpNgaMultiValueWithLabelFieldConverter());
    }

    /**
     * Converts the supplied {@link HpNgaSchemaField} into its corresponding Artifacts
     * {@link FieldBuilder}, and adds the result to {@code managedFields}.
     *
     * @param isCreation
     *            whether the builder corresponds to field creation.
     * @param entitiesWithNameField
     *            the list of entities, which have name field
     */
    public void convert(ManagedFields managedFields, HpNgaSchemaField schemaField, ArtifactSchemaScope scope, boolean isCreation, List<String> entitiesWithNameField) {
        HpNgaFieldConverter converter = getConverter(schemaField);
        // A null converter means the field kind is unsupported, so managedFields gets nothing for
        // it.
        if (converter != null) {
            FieldBuilder<?, ?> builder = converter.createFieldBuilder(managedFields, schemaField, isCreation, entitiesWithNameField);
            // A null builder is a converter's way of dropping the field, for example a link field
            // that is not needed in a creation schema. Generic properties are applied only to
            // builders that exist.
            if (builder != null) {
                HpNgaFieldPropertiesConverter.convertField(builder, schemaField, scope, isCreation, repositoryStateProvider);
            }
        }
    }

    private @Nullable
    HpNgaFieldConverter getConverter(HpNgaSchemaField schemaField) {
        // This is a linear scan in list order. On an empty match it falls through to null.
        for (HpNgaFieldConverter converter : converters) {
            if (converter.canConvert(schemaField)) {
                return converter;
            }
        }
        return null;
    }
}
