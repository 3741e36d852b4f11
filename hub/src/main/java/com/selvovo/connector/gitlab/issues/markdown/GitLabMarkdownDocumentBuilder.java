/*
 * Renders parsed document events as GitLab-flavored Markdown, replacing the inherited output for
 * tables and for inline spans inside table cells. Each table, row, cell and in-cell span block
 * pushes its own StringWriter on open and pops it on close, so nested content is collected first
 * and then emitted as one piece to the writer beneath it. Rows and cells share two fields: a flag
 * saying the header delimiter row is still owed, and the cell count of the row being built. Text
 * and line breaks inside a cell are escaped or turned into HTML so the cell stays on its row's
 * single line.
 */
package com.selvovo.connector.gitlab.issues.markdown;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.markdown.internal.MarkdownDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder;

/**
 * DocumentBuilder for the GitLab-flavored Markdown markup language, which natively supports tables.
 */
public class GitLabMarkdownDocumentBuilder extends MarkdownDocumentBuilder {

    /**
     * Set when a table opens and cleared when its first row closes, so the delimiter row is
     * written once per table, right after the header row.
     */
    private boolean writeFirstTableRow;

    /**
     * Reset when each row opens and incremented for each cell, so at row close it holds that row's
     * cell count; only the first row's count is used.
     */
    private int numberOfTableColumns;

    public GitLabMarkdownDocumentBuilder(Writer out) {
        super(out);
    }

    @Override
    public Block computeBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
        // A null block type fails here with a NullPointerException before any block is chosen.
        Preconditions.checkNotNull(type);

        // Header and normal cells share one block class; every other type falls back to the
        // inherited Markdown blocks.
        switch (type) {
        case TABLE:
            return new TableBlock(type);
        case TABLE_ROW:
            return new TableRowBlock(type);
        case TABLE_CELL_HEADER:
        case TABLE_CELL_NORMAL:
            return new TableCellBlock(type);
        default:
            return super.computeBlock(type, attributes);
        }
    }

    @Override
    public Block computeSpan(@Nullable SpanType type, @Nullable Attributes attributes) {
        Preconditions.checkNotNull(type);
        // Any enclosing cell in the chain of open blocks selects the cell rendering, not only a
        // cell that is the innermost block.
        if (currentBlockIsInTableCell()) {
            return computeSpanInTableCell(type, attributes);
        }
        return super.computeSpan(type, attributes);
    }

    private Block computeSpanInTableCell(SpanType type, @Nullable Attributes attributes) {
        // Inside a cell these spans become inline HTML elements, SPAN and UNDERLINED keep their
        // text with no markup, and all other types use the inherited Markdown span.
        switch (type) {
        case CITATION:
            return new InlineHtmlElementBlock("cite", attributes);
        case INSERTED:
            return new InlineHtmlElementBlock("ins", attributes);
        case MONOSPACE:
            return new InlineHtmlElementBlock("tt", attributes);
        case QUOTE:
            return new InlineHtmlElementBlock("q", attributes);
        case SPAN:
            return new DefaultBlock();
        case SUBSCRIPT:
            return new InlineHtmlElementBlock("sub", attributes);
        case SUPERSCRIPT:
            return new InlineHtmlElementBlock("sup", attributes);
        case UNDERLINED:
            return new DefaultBlock();
        default:
            return super.computeSpan(type, attributes);
        }
    }

    @Override
    public void characters(@Nullable String text) {
        Preconditions.checkNotNull(text);

        // Example: the text x<y|z is passed on as x\<y\|z.
        if (currentBlockIsInTableCell()) {
            // escape characters that cause problems with GitLab-flavored Markdown inside tables such as pipes (which
            // are cell delimeters), and angled brackets (which may be interpreted as inline HTML)
            super.characters(text.replace("|", "\\|").replace("<", "\\<").replace(">", "\\>"));
        } else {
            super.characters(text);
        }
    }

    @Override
    public void lineBreak() {
        try {
            // A row must stay on one line, so a break inside a cell becomes an HTML br tag rather
            // than a Markdown line break.
            if (currentBlockIsInTableCell()) {
                emitContent("<br>");
            } else {
                super.lineBreak();
            }
        } catch (IOException e) {
            // The override cannot declare IOException, so a writer failure is rethrown as the
            // unchecked ConnectorException.
            throw new ConnectorException("Error writing a line break", e);
        }
    }

    /**
     * Walks outward from the innermost open block through each previous block; with no open block
     * it returns false.
     */
    private boolean currentBlockIsInTableCell() {
        Block block = currentBlock;
        while (block != null) {
            BlockType type = block.getBlockType();
            if (type == BlockType.TABLE_CELL_HEADER || type == BlockType.TABLE_CELL_NORMAL) {
                return true;
            }
            block = block.getPreviousBlock();
        }
        return false;
    }

    /**
     * Owns the outermost buffer of a table: rows emit into it, and on close the whole table text
     * is emitted at once.
     */
    private class TableBlock extends NewlineDelimitedBlock {
        protected TableBlock(BlockType blockType) {
            super(blockType, 2, 2);
        }

        @Override
        public void open() throws IOException {
            // The superclass opens before the buffer is pushed, so anything it writes goes to the
            // outer writer rather than into the table text.
            super.open();

            // the header delimiter row is written after the first row, once its number of columns is known
            writeFirstTableRow = true;

            // table content will be emitted as a single contiguous block
            pushWriter(new StringWriter());
        }

        @Override
        public void close() throws IOException {

            // emit the built table content
            try (Writer tableWriter = popWriter()) {
                // The buffer is popped before the superclass closes, so the table text lands ahead
                // of anything the superclass writes on close.
                emitContent(tableWriter.toString());
            }

            super.close();
        }
    }

    private class TableRowBlock extends Block {
        protected TableRowBlock(BlockType blockType) {
            super(blockType);
        }

        @Override
        public void open() throws IOException {
            super.open();
            numberOfTableColumns = 0;
            // Cells emit into this row buffer, so the whole row is complete before the closing
            // pipe is added.
            pushWriter(new StringWriter());
        }

        @Override
        public void close() throws IOException {
            StringBuilder contentBuilder = new StringBuilder();
            // emit just this row
            try (Writer rowWriter = popWriter()) {
                // Each cell already starts with "| ", so only the closing pipe is added; cells A
                // and B give "| A | B |" and a newline.
                contentBuilder.append(rowWriter.toString()).append("|").append("\n");
            }

            // Continuing the example, two header cells add "| - | - |" as the delimiter line.
            if (writeFirstTableRow) {
                // write the second table row that contains "-" to delimit the header
                contentBuilder.append(getSecondRow()).append("\n");
                writeFirstTableRow = false;
            }
            emitContent(contentBuilder.toString());
            super.close();
        }

        /**
         * One "| - " per counted column plus a closing pipe; a count of zero yields just "|".
         */
        private String getSecondRow() {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < numberOfTableColumns; i++) {
                stringBuilder.append("| - ");
            }
            stringBuilder.append("|");
            return stringBuilder.toString();
        }
    }

    private class TableCellBlock extends Block {
        protected TableCellBlock(BlockType blockType) {
            super(blockType);
        }

        @Override
        public void open() throws IOException {
            super.open();

            // a new cell has begun within this row, increment the column count accordingly
            numberOfTableColumns++;

            // emit just this cell
            pushWriter(new StringWriter());
        }

        @Override
        public void write(@Nullable String text) throws IOException {
            // Text goes through emitContent, so it lands in the cell buffer pushed in open.
            emitContent(text);
        }

        @Override
        public void close() throws IOException {
            try (Writer thisContent = popWriter()) {
                // Example: a cell holding A is emitted as "| A " into the row buffer.
                emitContent("| " + thisContent.toString() + " ");

                super.close();
            }
        }
    }

    /**
     * Wraps its buffered content in a named HTML element, adding class and style attributes only
     * when the given attributes carry non-empty values.
     */
    private class InlineHtmlElementBlock extends Block {
        private final String elementName;
        @Nullable
        private final Attributes attributes;

        protected InlineHtmlElementBlock(String elementName, @Nullable Attributes attributes) {
            super(null);
            this.elementName = elementName;
            this.attributes = attributes;
        }

        @Override
        public void open() throws IOException {
            super.open();

            // emit just this element
            pushWriter(new StringWriter());
        }

        @Override
        public void write(@Nullable String text) throws IOException {
            emitContent(text);
        }

        @Override
        public void close() throws IOException {
            try (Writer writer = popWriter()) {
                String cssClass = (attributes != null) ? attributes.getCssClass() : null;
                String cssStyle = (attributes != null) ? attributes.getCssStyle() : null;
                String htmlTagContents = elementName + " ";
                if (!Strings.isNullOrEmpty(cssClass)) {
                    htmlTagContents += "class=\"" + cssClass + "\" ";
                }
                if (!Strings.isNullOrEmpty(cssStyle)) {
                    htmlTagContents += "style=\"" + cssStyle + "\" ";
                }
                // trim trailing space
                htmlTagContents = htmlTagContents.substring(0, htmlTagContents.length() - 1);
                // Example result for superscript 2 with class x: the opening tag with class="x",
                // then 2, then the closing sup tag.
                emitContent("<" + htmlTagContents + ">");
                emitContent(writer.toString());
                emitContent("</" + elementName + ">");
            }
            super.close();
        }
    }

    /**
     * Emits its buffered content unchanged, so the span contributes its text but no markup.
     */
    private class DefaultBlock extends Block {
        protected DefaultBlock() {
            super(null);
        }

        @Override
        public void open() throws IOException {
            super.open();

            // emit just this block
            pushWriter(new StringWriter());
        }

        @Override
        public void write(@Nullable String text) throws IOException {
            emitContent(text);
        }

        @Override
        public void close() throws IOException {
            try (Writer writer = popWriter()) {
                emitContent(writer.toString());
            }
            super.close();
        }
    }

}
