/*
 * Markdown output for XL Release that renders code blocks as fenced blocks with triple backticks;
 * every other block type uses the standard Markdown builder. While open, a code block sends its
 * content into a StringWriter pushed onto the builder's writer stack. On close it pops that buffer
 * and, if anything was written, emits "```\n", the content and "\n```" to the restored writer. An
 * empty code block therefore writes no fences. Each open must be paired with a close so that
 * pushes and pops stay balanced.
 */
package com.selvovo.connector.xebialabs.xlrelease.richtext;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.markdown.internal.MarkdownDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder;

public class XlReleaseMarkdownDocumentBuilder extends MarkdownDocumentBuilder {

    public XlReleaseMarkdownDocumentBuilder(Writer out) {
        super(out);
    }

    private interface MarkdownBlock {
        void lineBreak() throws IOException;
    }
    
    /**
     * Buffers the block's text and wraps it between prefix and suffix when it closes.
     */
    private class ContentBlock extends AbstractMarkupDocumentBuilder.NewlineDelimitedBlock implements MarkdownBlock {
        protected String prefix;
        protected String suffix;

        ContentBlock(@Nullable DocumentBuilder.BlockType blockType, String prefix, String suffix, int leadingNewlines, int trailingNewlines) {
            super(blockType, leadingNewlines, trailingNewlines);
            this.prefix = prefix;
            this.suffix = suffix;
        }

        ContentBlock(String prefix, String suffix, int leadingNewlines, int trailingNewlines) {
            this((DocumentBuilder.BlockType) null, prefix, suffix, leadingNewlines, trailingNewlines);
        }
        /**
         * Writes go through the builder, which while the block is open targets the pushed
         * StringWriter.
         */
        public void write(int c) throws IOException {
            XlReleaseMarkdownDocumentBuilder.this.emitContent(c);
        }

        public void write(@Nullable String s) throws IOException {
            XlReleaseMarkdownDocumentBuilder.this.emitContent(s);
        }

        /*
         * Markdown line breaks are two space characters, followed by a newline
         */
        @Override
        public void lineBreak() throws IOException {
            // A hard line break inside the block's content.
            write("  \n"); //$NON-NLS-1$
        }

        @Override
        public void open() throws IOException {
            super.open();
            // The writer is pushed after super.open, so the leading newlines go to the outer
            // writer and only the content is buffered.
            XlReleaseMarkdownDocumentBuilder.this.pushWriter(new StringWriter());
        }

        @Override
        public void close() throws IOException {
            // popWriter restores the writer that was active before open. For example, buffered
            // "x=1" comes out as "```\nx=1\n```".
            try (Writer thisContent = XlReleaseMarkdownDocumentBuilder.this.popWriter()) {
                String content = thisContent.toString();

                if (content.length() > 0) {
                    emitContent(content);
                }
            }
            // Runs after the pop, so the trailing newlines follow the closing fence on the outer
            // writer.
            super.close();
        }
       
        protected void emitContent(String content) throws IOException {
            // Qualified calls are needed: an unqualified emitContent(String) would resolve to this
            // method and recurse.
            XlReleaseMarkdownDocumentBuilder.this.emitContent(prefix);
            XlReleaseMarkdownDocumentBuilder.this.  emitContent(content);
            XlReleaseMarkdownDocumentBuilder.this.  emitContent(suffix);
        }
    }
    
    @Override
    protected AbstractMarkupDocumentBuilder.Block computeBlock(@Nullable DocumentBuilder.BlockType type, @Nullable Attributes attributes) {
        // A null block type throws NullPointerException.
        Preconditions.checkNotNull(type);
        switch (type) {
        case CODE:
            // Code blocks get one leading newline, one trailing newline and backtick fences.
            return new ContentBlock("```\n","\n```",1,1);
            
        default:
            return super.computeBlock(type, attributes);
        }
    }
}
