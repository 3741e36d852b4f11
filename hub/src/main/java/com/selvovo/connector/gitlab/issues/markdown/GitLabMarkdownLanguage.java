/*
 * Extends Markdown parsing so that a table block is tried before ordinary paragraph handling, and
 * makes the GitLab document builder the output for this language.
 */
package com.selvovo.connector.gitlab.issues.markdown;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.markdown.MarkdownLanguage;
import org.eclipse.mylyn.wikitext.markdown.internal.block.NestableBlock;
import org.eclipse.mylyn.wikitext.markdown.internal.util.ReadAheadDispatcher;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

/**
 * Markup language for the GitLab-flavored Markdown markup language, which natively supports tables.
 */
public class GitLabMarkdownLanguage extends MarkdownLanguage {

    @Override
    protected Block createParagraphBlock() {

        // the GitLabTable block must be before the ParagraphBlock
        GitLabTableBlock tableBlock = new GitLabTableBlock();
        // The inherited paragraph block is cast to a dispatcher and kept as the fallback, so lines
        // the table block cannot start get the usual paragraph handling.
        ReadAheadDispatcher otherBlock = (ReadAheadDispatcher) super.createParagraphBlock();

        return new ReadAheadDispatcher(new NestableBlock[] { tableBlock, otherBlock });
    }

    @Override
    public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
        // The formatting flag is ignored, and a null writer fails here.
        return new GitLabMarkdownDocumentBuilder(Preconditions.checkNotNull(out));
    }

}
