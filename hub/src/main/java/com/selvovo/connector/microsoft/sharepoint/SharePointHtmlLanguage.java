/*
 * Base for SharePoint HTML flavors: it wraps a Mylyn markup language, takes that language's name,
 * and on each parse strips a leading ExternalClass div before passing the content to the delegate.
 * Building output is passed straight to the delegate's document builder.
 */
package com.selvovo.connector.microsoft.sharepoint;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Common functionality for flavors of SharePoint HTML.
 * <p/>
 * Recognizes SharePoint's common content wrapper (DIV class="ExternalClass") and removes it before delegating parsing
 * and processing to another instance of {@link MarkupLanguage}.
 */
public abstract class SharePointHtmlLanguage extends MarkupLanguage {

    /**
     * Matched as a prefix, so any class value that begins with ExternalClass counts, but only when
     * the content starts exactly with this text.
     */
    private static final String DIV_WRAPPER = "<div class=\"ExternalClass";

    private final MarkupLanguage delegate;

    public SharePointHtmlLanguage(MarkupLanguage delegate) {
        this.delegate = delegate;
        setName(delegate.getName());
    }

    @Override
    public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {
        markupContent = Preconditions.checkNotNull(markupContent);
        if (markupContent.startsWith(DIV_WRAPPER)) {
            markupContent = removeDivWrapper(markupContent);
        }
        delegate.processContent(parser, markupContent, asDocument);
    }

    /**
     * Jsoup places the fragment in a body, unwraps its first child (the wrapper div) so the div's
     * children take its place, and returns the serialized whole document.
     */
    private String removeDivWrapper(String htmlContent) {
        Document document = Jsoup.parseBodyFragment(htmlContent);
        document.body().child(0).unwrap();
        return document.toString();
    }

    @Override
    public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
        return delegate.createDocumentBuilder(Preconditions.checkNotNull(out), formatting);
    }

}
