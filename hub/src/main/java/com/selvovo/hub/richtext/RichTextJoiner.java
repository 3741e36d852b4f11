/*
 * Builds one RichText of a target media type from an ordered sequence of segments, where each
 * segment is either a raw string or an existing RichText. join opens a single document on a
 * builder chosen for the target type and has each segment replay its content into that builder in
 * turn. It then closes and flushes the builder and reads the buffered output back. Rich text that
 * is not plain is parsed with its own markup language, so its structure is re-emitted in the
 * target format. Plain strings and plain-text rich text each become one paragraph.
 */
package com.selvovo.hub.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;

import java.io.StringWriter;
import java.io.Writer;
import java.util.Optional;

import javax.inject.Inject;

import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.springframework.stereotype.Component;

/**
 * Joins text segments into a single rich text of a given media type.
 *
 */
@Component
public class RichTextJoiner {

    /**
     * Used to resolve both the source and the target languages.
     */
    private final MarkupLanguageService languageService;

    /**
     * This is an inner class, not a static one, so that parse can reach the outer
     * getMarkupLanguage. Exactly one of its two optionals is present, set by whichever constructor
     * was used, and segmentOf is the public way to create one.
     */
    public class TextSegment {
        private final Optional<String> string;
        private final Optional<RichText> richText;

        TextSegment(String text) {
            this.string = Optional.of(Preconditions.checkNotNull(text));
            this.richText = Optional.empty();
        }

        TextSegment(RichText richText) {
            this.richText = Optional.of(Preconditions.checkNotNull(richText));
            this.string = Optional.empty();
        }

        /**
         * Appends this segment to builder without any document begin or end events, because join
         * emits those once for all segments.
         */
        void parse(DocumentBuilder builder, MediaType mediaType) {
            if (richText.isPresent() && !MediaType.TEXT_PLAIN.equals(richText.get().getMediaType())) {
                DocumentBuilder target = new MultiplexingDocumentBuilder(builder);
                MarkupLanguage ml = getMarkupLanguage(richText.get().getMediaType());
                MarkupParser parser = new MarkupParser(ml, target);
                // Passing false keeps the parser from opening and closing a document of its own
                // inside the one that join has open.
                parser.parse(richText.get().getContent(), false);
            } else {
                // Plain strings and plain text are written as character content of a paragraph,
                // so they are copied as text.
                builder.beginBlock(BlockType.PARAGRAPH, new Attributes());
                // When string is empty, richText is present, because each constructor sets exactly
                // one of the two.
                builder.characters(string.orElseGet(() -> richText.get().getContent()));
                builder.endBlock();
            }
        }
    }

    @Inject
    public RichTextJoiner(MarkupLanguageService languageService) {
        this.languageService = Preconditions.checkNotNull(languageService);
    }

    public TextSegment segmentOf(String string) {
        return new TextSegment(string);
    }

    public TextSegment segmentOf(RichText richText) {
        return new TextSegment(richText);
    }

    public RichText join(MediaType mediaType, TextSegment... segments) {
        StringWriter writer = new StringWriter();
        // The builder writes into writer, so the result can only be read after endDocument and
        // flush.
        DocumentBuilder builder = createDocumentBuilder(writer, mediaType);
        builder.beginDocument();
        for (TextSegment segment : segments) {
            segment.parse(builder, mediaType);
        }
        builder.endDocument();
        builder.flush();
        // Plain text keeps only the newlines between blocks, not the surplus at the ends.
        String content = writer.toString();
        // For strings "a" and "b" joined as plain text, the writer holds "\na\n\nb\n" and the
        // result is "a\n\nb". Other media types keep their output untrimmed.
        return RichText.create(MediaType.TEXT_PLAIN.equals(mediaType) ? content.trim() : content, mediaType);
    }

    private DocumentBuilder createDocumentBuilder(Writer out, MediaType mediaType) {
        // Plain text is written as text only, without any markup or escapes.
        if (MediaType.TEXT_PLAIN.equals(mediaType)) {
            return new PlainTextDocumentBuilder(out);
        }
        // Throws IllegalArgumentException, as the service contract states, when the target type
        // has no markup language.
        return getMarkupLanguage(mediaType).createDocumentBuilder(out, false);
    }

    private MarkupLanguage getMarkupLanguage(MediaType mediaType) {
        return languageService.getMarkupLanguage(mediaType);
    }

}
