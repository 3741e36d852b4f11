/*
 * Makes Markdown parsing and writing use XlReleaseMarkdownDocumentBuilder, so code blocks come out
 * fenced. A null writer throws NullPointerException, and the formatting flag is ignored.
 */
package com.selvovo.connector.xebialabs.xlrelease.richtext;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.markdown.MarkdownLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;

public class XlReleaseMarkdownLanguage extends MarkdownLanguage {
    
    @Override
    public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
        return new XlReleaseMarkdownDocumentBuilder(Preconditions.checkNotNull(out));
    }

}
