/*
 * Writes Markdown from a parsed document and produces pipe tables whose cells stay on one line.
 * Table, row and cell blocks each push a StringWriter and, on close, pop it and emit the wrapped
 * text, so a cell's content is gathered before its leading pipe is written. Two fields shared by
 * the nested block classes carry table state: whether the header separator is still due, and how
 * many cells the current row opened. Inside any cell, spans become inline HTML, text escapes pipes
 * and angle brackets, and line breaks become <br> tags.
 */
package com.selvovo.connector.uipath.markdown;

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

public class UiPathMarkdownDocumentBuilder extends MarkdownDocumentBuilder {

    /**
     * Set when a table opens and cleared once the first row closes, so only the first row is
     * followed by the separator line.
     */
    private boolean writeFirstTableRow;
    /**
     * Reset when a row opens and incremented by each cell, so at row close it equals that row's
     * cell count; the separator uses the first row's count.
     */
    private int numberOfTableColumns;

    public UiPathMarkdownDocumentBuilder(Writer out) {
        super(out);

    }

    @Override
    public AbstractMarkupDocumentBuilder.Block computeBlock(@Nullable DocumentBuilder.BlockType type,
            @Nullable Attributes attributes) {
        // A null type fails here with a NullPointerException before the switch runs.
        Preconditions.checkNotNull(type);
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
    public AbstractMarkupDocumentBuilder.Block computeSpan(@Nullable DocumentBuilder.SpanType type,
            @Nullable Attributes attributes) {
        Preconditions.checkNotNull(type);

        // Only spans inside a table cell take the inline HTML route; elsewhere the stock Markdown
        // span output is used.
        if (currentBlockIsInTableCell()) {
            return computeSpanInTableCell(type, attributes);
        }

        return super.computeSpan(type, attributes);
    }

    private AbstractMarkupDocumentBuilder.Block computeSpanInTableCell(DocumentBuilder.SpanType type,
            @Nullable Attributes attributes) {
        switch (type) {
        case CITATION:
            return new InlineHtmlElementBlock("cite", attributes);
        case INSERTED:
            return new InlineHtmlElementBlock("ins", attributes);
        case MONOSPACE:
            return new InlineHtmlElementBlock("tt", attributes);
        case QUOTE:
            return new InlineHtmlElementBlock("q", attributes);
        // Plain and underlined spans pass their text through without markup, because a
        // DefaultBlock just re-emits what it collected.
        case SPAN:
            return new DefaultBlock();
        case SUBSCRIPT:
            return new InlineHtmlElementBlock("sub", attributes);
        case SUPERSCRIPT:
            return new InlineHtmlElementBlock("sup", attributes);
        case UNDERLINED:
            return new DefaultBlock();
        default:
            // Span types not listed above keep the stock Markdown output even inside a cell.
            return super.computeSpan(type, attributes);
        }
    }

    @Override
    public void characters(@Nullable String text) {
        Preconditions.checkNotNull(text);
        if (currentBlockIsInTableCell()) {
            // Escaping keeps cell text from ending the cell or reading as a tag; for example,
            // a|b<c> is written as a\|b\<c\>.
            super.characters(text.replace("|", "\\|").replace("<", "\\<").replace(">", "\\>"));
        } else {
            super.characters(text);
        }
    }

    @Override
    public void lineBreak() {
        try {
            if (currentBlockIsInTableCell()) {
                // A table row must fit on one Markdown line, so a break inside a cell becomes an
                // inline <br> instead of a newline; write failures surface as ConnectorException.
                emitContent("<br>");
            } else {
                super.lineBreak();
            }
        } catch (IOException e) {
            throw new ConnectorException("Error writing a line break", e);
        }
    }

    /**
     * Walks from the current block back through its previous blocks, so text nested in a span
     * inside a cell still counts. Blocks with a null type, such as the inline HTML ones, are
     * passed over.
     */
    private boolean currentBlockIsInTableCell() {
        AbstractMarkupDocumentBuilder.Block block = currentBlock;
        while (block != null) {
            DocumentBuilder.BlockType type = block.getBlockType();
            if (type == DocumentBuilder.BlockType.TABLE_CELL_HEADER || type == DocumentBuilder.BlockType.TABLE_CELL_NORMAL) {
                return true;
            }
            block = block.getPreviousBlock();
        }
        return false;
    }

    private class TableBlock extends AbstractMarkupDocumentBuilder.NewlineDelimitedBlock {

        protected TableBlock(DocumentBuilder.BlockType blockType) {
            super(blockType, 2, 2);
        }

        @Override
        public void open() throws IOException {
            super.open();
            writeFirstTableRow = true;
            // Rows write into this buffer, and close emits the whole table in one piece to the
            // enclosing writer.
            pushWriter(new StringWriter());
        }

        @Override
        public void close() throws IOException {
            try (Writer tableWriter = popWriter()) {
                emitContent(tableWriter.toString());
            }
            super.close();
        }
    }

    private class TableRowBlock extends AbstractMarkupDocumentBuilder.Block {

        protected TableRowBlock(DocumentBuilder.BlockType blockType) {
            super(blockType);
        }

        @Override
        public void open() throws IOException {
            super.open();
            numberOfTableColumns = 0;
            pushWriter(new StringWriter());
        }

        @Override
        public void close() throws IOException {
            StringBuilder contentBuilder = new StringBuilder();
            try (Writer rowWriter = popWriter()) {
                // Each cell starts with a pipe and ends with a space, so closing the row adds only
                // the final pipe; two cells a and b give | a | b |.
                contentBuilder.append(rowWriter.toString()).append("|").append("\n");
            }
            // The separator row is appended once, after the first row only; with three cells it is
            // | - | - | - |.
            if (writeFirstTableRow) {
                contentBuilder.append(getSecondRow()).append("\n");
                writeFirstTableRow = false;
            }
            emitContent(contentBuilder.toString());
            super.close();
        }

        private String getSecondRow() {
            StringBuilder stringBuilder = new StringBuilder();
            // With zero cells, the separator is a single pipe.
            for (int i = 0; i < numberOfTableColumns; i++) {
                stringBuilder.append("| - ");
            }
            stringBuilder.append("|");
            return stringBuilder.toString();
        }
    }

    private class TableCellBlock extends AbstractMarkupDocumentBuilder.Block {

        protected TableCellBlock(DocumentBuilder.BlockType blockType) {
            super(blockType);
        }

        @Override
        public void open() throws IOException {
            super.open();
            // Counts this cell toward the row's column total, which the separator uses.
            numberOfTableColumns += 1;
            pushWriter(new StringWriter());
        }

        public void write(@Nullable String text) throws IOException {
            emitContent(text);
        }

        @Override
        public void close() throws IOException {
            try (Writer thisContent = popWriter()) {
                // The pipe and spaces are written around the finished cell text, giving "| text ".
                emitContent("| " + thisContent.toString() + " ");
                super.close();
            }
        }
    }

    private class InlineHtmlElementBlock extends AbstractMarkupDocumentBuilder.Block {

        private final String elementName;
        @Nullable
        private final Attributes attributes;

        protected InlineHtmlElementBlock(String elementName, @Nullable Attributes attributes) {
            // A null block type keeps this block from matching the table-cell check, which then
            // looks further back.
            super(null);
            this.elementName = elementName;
            this.attributes = attributes;
        }

        @Override
        public void open() throws IOException {
            super.open();
            pushWriter(new StringWriter());
        }

        public void write(@Nullable String text) throws IOException {
            emitContent(text);
        }

        @Override
        public void close() throws IOException {
            try (Writer writer = popWriter()) {
                // Only the CSS class and style attributes are carried over; missing or empty ones
                // are left out of the tag.
                String cssClass = attributes != null ? attributes.getCssClass() : null;
                String cssStyle = attributes != null ? attributes.getCssStyle() : null;

                String htmlTagContents = elementName + " ";
                if (!Strings.isNullOrEmpty(cssClass)) {
                    htmlTagContents += "class=\"" + cssClass + "\" ";
                }
                if (!Strings.isNullOrEmpty(cssStyle)) {
                    htmlTagContents += "style=\"" + cssStyle + "\" ";
                }
                // Drops the trailing space left by the last appended part; with element sup and
                // class x the tag is sup class="x", and with no attributes it is just sup.
                htmlTagContents = htmlTagContents.substring(0, htmlTagContents.length() - 1);

                emitContent("<" + htmlTagContents + ">");
                emitContent(writer.toString());
                emitContent("</" + elementName + ">");
            }
            super.close();
        }
    }

    /**
     * Used for spans that should emit their collected text unchanged inside a cell.
     */
    private class DefaultBlock extends AbstractMarkupDocumentBuilder.Block {
        protected DefaultBlock() {
            super(null);
        }

        @Override
        public void open() throws IOException {
            super.open();
            pushWriter(new StringWriter());
        }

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
