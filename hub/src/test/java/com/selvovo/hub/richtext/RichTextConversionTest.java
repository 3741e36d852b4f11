package com.selvovo.hub.richtext;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.selvovo.artifacts.registry.ConnectorRegistry;
import com.selvovo.artifacts.registry.MarkupLanguageDiscoveryService;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Rich text (part 005) with the markup languages discovered on the class path, wired by Spring:
 * conversion to plain text, joining segments into one document, and the languages refused.
 */
class RichTextConversionTest {

    private static final MediaType TEXTILE = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Textile");

    private static AnnotationConfigApplicationContext context;
    private static RichTextToPlainTextService plainText;
    private static RichTextJoiner joiner;

    @BeforeAll
    static void wire() {
        context = new AnnotationConfigApplicationContext();
        context.registerBean(MarkupLanguageDiscoveryService.class,
                () -> MarkupLanguageDiscoveryService.create(ConnectorRegistry.builder().create()));
        context.scan("com.selvovo.internal.hub.richtext");
        context.register(RichTextToPlainTextService.class, RichTextJoiner.class);
        context.refresh();
        plainText = context.getBean(RichTextToPlainTextService.class);
        joiner = context.getBean(RichTextJoiner.class);
    }

    @AfterAll
    static void close() {
        context.close();
    }

    @Test
    void markupIsReducedToItsTextButPlainTextIsOnlyTrimmed() {
        assertThat(plainText.toString(RichText.create("h1. Title\n\nSome *bold* text.", TEXTILE)))
                .contains("Title").contains("Some bold text.").doesNotContain("*").doesNotContain("h1.");
        assertThat(plainText.toString(RichText.createTextPlain("  keep *stars*  "))).isEqualTo("keep *stars*");
        assertThat(plainText.toString(RichText.create("", TEXTILE))).isEmpty();
        assertThatThrownBy(() -> plainText.toString(RichText.create("x",
                MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "NoSuchMarkup"))))
                        .isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void segmentsAreJoinedIntoOneDocumentOfTheTargetType() {
        RichText joined = joiner.join(TEXTILE, joiner.segmentOf("first *part*"),
                joiner.segmentOf(RichText.create("second _part_", TEXTILE)));
        assertThat(joined.getMediaType()).isEqualTo(TEXTILE);
        assertThat(plainText.toString(joined)).contains("first part").contains("second part");

        RichText html = RichTextTransforms.convertToHtml(RichText.create("some *bold*", TEXTILE));
        assertThat(html.getMediaType()).isEqualTo(MediaType.TEXT_HTML);
        assertThat(html.getContent()).contains("<strong>bold</strong>").doesNotContain("<html");
        assertThatThrownBy(() -> RichTextTransforms.convertToHtml(html)).isInstanceOf(IllegalArgumentException.class);
    }

    @Test
    void aPlainSegmentIsCopiedAsTextRatherThanReadAsMarkup() {
        MediaType markdown = MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, "Markdown");
        RichText joined = joiner.join(markdown, joiner.segmentOf("2 * 3 *is* 6"),
                joiner.segmentOf(RichText.create("body", markdown)));
        assertThat(joined.getContent()).contains("2 * 3 *is* 6").contains("body");
    }

    @Test
    void joiningIntoPlainTextWritesTextWithoutMarkup() {
        RichText joined = joiner.join(MediaType.TEXT_PLAIN, joiner.segmentOf("(Comment from Ann):"),
                joiner.segmentOf(RichText.createTextPlain("2 * 3 *is* 6 -- \"six\" & <b>")));
        assertThat(joined.getContent()).isEqualTo("(Comment from Ann):\n\n2 * 3 *is* 6 -- \"six\" & <b>");
    }
}
