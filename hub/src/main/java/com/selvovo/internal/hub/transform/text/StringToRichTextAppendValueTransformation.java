/*
 * Appends a string to the rich text already held by the target field and returns the combined
 * document. Instances are made through builder, whose anonymous subclass creates a configured
 * transformation; copy rebuilds through the same builder with the same configuration. transform
 * keeps the current value for null or empty input. Otherwise it reads the target media type from
 * the field's constraints and picks the output markup language, a configured language name taking
 * precedence over the media type. transformToRichText then either writes a fresh document or
 * re-parses the original and injects the new text just before its end. The appended text is always
 * parsed as Textile.
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextMediaTypeRange;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.EntityContext;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;

public class StringToRichTextAppendValueTransformation extends AbstractValueTransformation<String, RichText> {

    private static final String ID = "string-to-richtext-append";

    private static final String LABEL = "Append (Rich Text)";

    /**
     * Resolves markup languages by name or by media type; shared with builders created through
     * copy and newUnconfiguredBuilder.
     */
    private final MarkupLanguageProvider markupLanguageProvider;

    /**
     * May name an explicit target markup language, which overrides the choice derived from the
     * media type.
     */
    private final RichTextTransformationConfiguration configuration;

    /**
     * The anonymous builder keeps the provider so that createTransformation and
     * newUnconfiguredBuilder can both pass it on; a fresh unconfigured builder is just another
     * call to this method.
     */
    public static ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> builder(
            MarkupLanguageProvider markupLanguageProvider) {
        return new RichTextValueTransformationBuilder<String, RichText>(ID, LABEL, ValueType.create(String.class),
                ValueType.create(RichText.class), markupLanguageProvider) {
            @Override
            protected ValueTransformation<String, RichText> createTransformation(
                    RichTextTransformationConfiguration configuration) {
                return new StringToRichTextAppendValueTransformation(this.markupLanguageProvider, configuration);
            }

            @Override
            protected ValueTransformationBuilder<RichTextTransformationConfiguration, String, RichText> newUnconfiguredBuilder() {
                return StringToRichTextAppendValueTransformation.builder(this.markupLanguageProvider);
            }
        };
    }

    StringToRichTextAppendValueTransformation(MarkupLanguageProvider languages,
            RichTextTransformationConfiguration configuration) {
        super(ID, LABEL, ValueType.create(String.class), ValueType.create(RichText.class));
        markupLanguageProvider = languages;
        this.configuration = configuration;
    }

    @Override
    public @Nullable RichText transform(ValueTransformationContext context, @Nullable String value)
            throws ValidationException {
        RichText currentTargetValue = getCurrentTargetValue(context);
        // Whitespace-only input is not empty here, so " " is still appended; null or "" returns
        // the current value, which itself may be null.
        if (value == null || value.isEmpty()) {
            return currentTargetValue;
        }
        // The media type is resolved before the language because getTargetMarkupLanguage falls
        // back to it when no language name is configured.
        MediaType mediaType = getTargetMediaType(context);
        MarkupLanguage markupLanguage = getTargetMarkupLanguage(mediaType);
        return transformToRichText(currentTargetValue, value, markupLanguage, mediaType);
    }

    @Override
    public ValueTransformationBuilder<?, String, RichText> copy() {
        return builder(markupLanguageProvider).configure(configuration);
    }

    private RichText getCurrentTargetValue(ValueTransformationContext context) {
        // The cast throws ClassCastException if the target's original value is not RichText; an
        // absent target yields null, which leads to a new document.
        return (RichText) context.getTarget().map(EntityContext::getOriginalValue).orElse(null);
    }

    private org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage getTargetMarkupLanguage(MediaType mediaType) {
        return configuration.getTargetMarkupLanguageName().map(markupLanguageProvider::getMarkupLanguage)
                .orElseGet(() -> getMarkupLanguage(mediaType));
    }

    private MediaType getTargetMediaType(ValueTransformationContext context) {
        // Each get() throws NoSuchElementException when the target or its field is absent, so
        // appending requires a target with a field whose constraints configure a media type range.
        return context.getTarget()
                .get()
                .getField()
                .get()
                .getConstraints()
                .<RichTextMediaTypeRange> getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE)
                .getType();
    }

    private RichText transformToRichText(@Nullable RichText original, String value, MarkupLanguage markupLanguage,
            MediaType mediaType) {
        StringWriter writer = new StringWriter();
        DocumentBuilder builder = createDocumentBuilder(writer, markupLanguage);
        // Without an original there is nothing to re-parse, so the document consists only of the
        // appended value.
        if (original == null) {
            builder.beginDocument();
            appendValue(value, builder);
            builder.endDocument();
        } else {
            // appends the value just before the original document ends
            DocumentBuilder target = new MultiplexingDocumentBuilder(builder) {
                @Override
                public void endDocument() {
                    // Writes to the inner builder directly, the same builder the multiplexer
                    // forwards to, so the appended events reach the output once.
                    appendValue(value, builder);
                    super.endDocument();
                }
            };
            MarkupParser parser = new MarkupParser(markupLanguage, target);
            // Passing true makes the parser emit beginDocument and endDocument, and that
            // endDocument call triggers the append in the override above.
            parser.parse(original.getContent(), true);
        }
        // The output carries the target media type, not Textile, even though the appended value
        // was parsed as Textile.
        return RichText.create(writer.toString(), mediaType);
    }

    private void appendValue(String value, DocumentBuilder builder) {
        // Passing false keeps the parser from emitting its own document start and end, so the
        // value nests inside the document already open on builder.
        new MarkupParser(new TextileLanguage(), builder).parse(value, false);
    }

    private DocumentBuilder createDocumentBuilder(Writer out, MarkupLanguage markupLanguage) {
        return markupLanguage.createDocumentBuilder(out, false);

    }

    private org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage getMarkupLanguage(MediaType mediaType) {
        org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage markupLanguage;
        // Plain text targets are written with Textile; every other media type is resolved by the
        // provider.
        if (MediaType.TEXT_PLAIN.equals(mediaType)) {
            markupLanguage = new TextileLanguage();
        } else {
            markupLanguage = markupLanguageProvider.getMarkupLanguage(mediaType);
        }
        return markupLanguage;
    }

}
