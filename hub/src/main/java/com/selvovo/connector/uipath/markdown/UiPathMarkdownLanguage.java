/*
 * Extends the Markdown language so that paragraph parsing also recognises tables and output goes
 * through the table-aware document builder.
 */
package com.selvovo.connector.uipath.markdown;

import com.google.common.base.Preconditions;

import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.markdown.MarkdownLanguage;
import org.eclipse.mylyn.wikitext.markdown.internal.block.NestableBlock;
import org.eclipse.mylyn.wikitext.markdown.internal.util.ReadAheadDispatcher;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

public class UiPathMarkdownLanguage extends MarkdownLanguage {

    @Override
    protected Block createParagraphBlock() {
        final UiPathTableBlock tableBlock = new UiPathTableBlock();
        final ReadAheadDispatcher otherBlock = (ReadAheadDispatcher)super.createParagraphBlock();
        // The table block is listed ahead of the stock paragraph dispatcher, which is reused as a
        // nested alternative.
        return new ReadAheadDispatcher(new NestableBlock[] { tableBlock, otherBlock });
    }

    public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
        // The formatting flag is ignored, and a null writer fails immediately.
        return new UiPathMarkdownDocumentBuilder(Preconditions.checkNotNull(out));
    }
}
