/*
 * Spring component that supplies path extraction builders for any pairing of String and RichText
 * source and target types. Each builder gets the plain-text service and a rich-text copy
 * transformation, built with the default rich-text configuration, which converts extracted text
 * for RichText targets.
 */
package com.selvovo.internal.hub.transform.text.path.extraction;

import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.richtext.RichTextToPlainTextService;
import com.selvovo.hub.transform.PathExtractionTransformationConfiguration;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.VariableTypeValueTransformationBuilderFactory;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.MarkupLanguageProvider;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextCopyValueTransformation;

import org.springframework.stereotype.Component;

/**
 * Builder factory for {@link PathExtractionTransformation}.
 * 
 */
@Component
public class PathExtractionTransformationBuilderFactory
        extends VariableTypeValueTransformationBuilderFactory<PathExtractionTransformationConfiguration> {

    private final RichTextToPlainTextService richTextToPlainTextService;
    private final MarkupLanguageProvider markupLanguageProvider;

    public PathExtractionTransformationBuilderFactory(RichTextToPlainTextService richTextToPlainTextService,
            MarkupLanguageProvider markupLanguageProvider) {
        // Registers the factory under the path extraction transformation's identifier.
        super(PathExtractionTransformation.ID);
        this.richTextToPlainTextService = richTextToPlainTextService;
        this.markupLanguageProvider = markupLanguageProvider;
    }

    @Override
    public <S, T> ValueTransformationBuilder<PathExtractionTransformationConfiguration, S, T> createBuilder(
            ValueType<S> sourceType, ValueType<T> targetType) {
        // A new rich-text copy transformation is built on each call; the cast relies on its
        // builder's create() returning that class.
        return PathExtractionTransformation.builder(
                richTextToPlainTextService,
                (RichTextToRichTextCopyValueTransformation) RichTextToRichTextCopyValueTransformation.builder(markupLanguageProvider)
                        .configure(RichTextTransformationConfiguration.defaultConfiguration()).create(), sourceType,
                targetType);
    }

    @Override
    protected boolean supportsSourceType(ValueType<?> sourceType) {
        // Source and target accept the same two types, matching the checks in
        // PathExtractionTransformation's constructor.
        return supportsType(sourceType);
    }

    @Override
    protected boolean supportsTargetType(ValueType<?> targetType) {
        return supportsType(targetType);
    }

    private boolean supportsType(ValueType<?> type) {
        // Compares by equality with freshly created value types, so only the String and RichText
        // types match.
        return ValueType.create(String.class).equals(type) || ValueType.create(RichText.class).equals(type);
    }
}
