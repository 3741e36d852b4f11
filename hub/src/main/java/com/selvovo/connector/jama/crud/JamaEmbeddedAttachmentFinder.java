/*
 * Finds attachments embedded as images in Jama rich text. The content is parsed with the Jama HTML
 * markup language, and a document builder that ignores every other event collects each image URL
 * that matches an attachment path, taking the numeric id and the filename from it. A new builder
 * is made for each call because it accumulates its results.
 */
package com.selvovo.connector.jama.crud;

import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.connector.jama.model.JamaEmbeddedAttachment;
import com.selvovo.connector.jama.richtext.JamaHtmlLanguage;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.NoOpDocumentBuilder;

/**
 * Find embedded JamaEmbeddedAttachments in RichText.
 */
public class JamaEmbeddedAttachmentFinder {

    private JamaEmbeddedAttachmentFinder() {
    }

    private static class JamaAttachmentFindingDocumentBuilder extends NoOpDocumentBuilder {
        /**
         * matches() requires the whole URL to fit. For example, ".../attachment/42/spec.png"
         * yields id "42" and filename "spec.png", while a non-numeric id or another path segment
         * after the filename is skipped.
         */
        private static final Pattern URI_PATTERN = Pattern.compile(".*?/attachment/(\\d+)/([^/]+)");
        private final List<JamaEmbeddedAttachment> attachments = new ArrayList<>();

        @Override
        public void image(@Nullable Attributes attributes, @Nullable String url) {
            if (url == null) {
                return;
            }
            Matcher m = URI_PATTERN.matcher(url);
            if (m.matches()) {
                String id = m.group(1);
                String filename = m.group(2);
                attachments.add(new JamaEmbeddedAttachment(id, filename, url));
            }
        }

        public List<JamaEmbeddedAttachment> getAttachments(RichText richText) {
            MarkupParser markupParser = new MarkupParser(new JamaHtmlLanguage());
            markupParser.setBuilder(this);
            markupParser.parse(richText.getContent());
            // Returns an immutable copy, not the builder's own growing list.
            return ImmutableList.copyOf(attachments);
        }
    }

    /**
     * Gets embedded JamaEmbeddedAttachments for the given content.
     */
    public static List<JamaEmbeddedAttachment> getAttachments(RichText richText) {
        return new JamaAttachmentFindingDocumentBuilder().getAttachments(richText);
    }
}
