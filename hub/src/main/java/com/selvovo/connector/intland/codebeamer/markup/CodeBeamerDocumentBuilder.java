/*
 * Turns WikiText DocumentBuilder events into codebeamer wiki markup written to the supplied
 * Writer. computeBlock, computeSpan and computeHeading return blocks, most of them ContentBlocks.
 * On open a ContentBlock pushes a StringWriter; on close it pops it and writes prefix, buffered
 * content and suffix to the enclosing writer, so nested blocks are handled by a stack of writers.
 * characters escapes listed characters with "~", while charactersUnescaped writes raw markup such
 * as image tags. Line breaks are delegated to the open block when it implements CodeBeamerBlock,
 * and tables are wrapped in "[{Table" ... "}]" with "|" or "||" cells.
 */
package com.selvovo.connector.intland.codebeamer.markup;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Locale;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.LinkAttributes;
import org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("nls")
public class CodeBeamerDocumentBuilder extends AbstractMarkupDocumentBuilder {

    /**
     * Block that writes its own form of a line break.
     */
    private interface CodeBeamerBlock {
        /**
         * ContentBlock writes two spaces and a newline; table cells override this with their own
         * break form.
         */
        void writeLineBreak() throws IOException;
    }

    /**
     * Buffers everything written while it is open and emits it wrapped in prefix and suffix when
     * closed, e.g. prefix "__" around "x" yields "__x__".
     */
    private class ContentBlock extends NewlineDelimitedBlock implements CodeBeamerBlock {
        protected String prefix;
        protected String suffix;

        /**
         * The leading and trailing newline counts are handed unchanged to NewlineDelimitedBlock; a
         * null blockType is used for spans and headings.
         */
        private ContentBlock(@Nullable BlockType blockType, String prefix, String suffix, int leadingNewlines,
                int trailingNewlines) {
            super(blockType, leadingNewlines, trailingNewlines);
            this.prefix = prefix;
            this.suffix = suffix;
        }

        ContentBlock(String prefix, String suffix, int leadingNewlines, int trailingNewlines) {
            this(null, prefix, suffix, leadingNewlines, trailingNewlines);
        }

        ContentBlock(String prefixAndSuffix, int leadingNewlines, int trailingNewlines) {
            this(null, prefixAndSuffix, prefixAndSuffix, leadingNewlines, trailingNewlines);
        }

        @Override
        public void write(@Nullable String s) throws IOException {
            // Qualified with the outer instance because ContentBlock declares its own emitContent;
            // an unqualified call would resolve to the block's wrapping version and repeat prefix
            // and suffix on every write.
            CodeBeamerDocumentBuilder.this.emitContent(s);
        }

        /*
         * (non-Javadoc)
         *
         * @see com.selvovo.connector.intland.codebeamer.markup.CodeBeamerDocumentBuilder.CodeBeamerBlock#
         * writeLineBreak()
         */
        @Override
        public void writeLineBreak() throws IOException {
            write("  \n");
        }

        public void open() throws IOException {
            super.open();
            // Pushed after super.open so that everything written while the block is open,
            // including the output of nested blocks, collects in this buffer.
            pushWriter(new StringWriter());
        }

        public void close() throws IOException {
            // The writer is popped before content is emitted, so the prefix, content and suffix go
            // to the enclosing writer and not back into the buffer.
            try (Writer thisContent = popWriter()) {
                String content = thisContent.toString();
                // Unqualified, so it calls the overridable block method, which lets LinkBlock and
                // the table blocks reshape the content.
                emitContent(content);

                // Runs after the suffix is written, so the base class's trailing newlines come
                // after the closing markup.
                super.close();
            }
        }

        protected void emitContent(String content) throws IOException {
            CodeBeamerDocumentBuilder.this.emitContent(prefix);
            CodeBeamerDocumentBuilder.this.emitContent(content);
            CodeBeamerDocumentBuilder.this.emitContent(suffix);
        }
    }

    /**
     * Paragraph created when text arrives without an explicit block; it is marked implicit and
     * adds no markup of its own.
     */
    private class ImplicitParagraphBlock extends ContentBlock {
        ImplicitParagraphBlock() {
            super(BlockType.PARAGRAPH, "", "", 2, 2);
        }

        @Override
        protected boolean isImplicitBlock() {
            return true;
        }
    }

    /**
     * Renders a link span as "[text|href]" or, with empty text, "[href]"; e.g. text "Docs" and
     * href "page" give "[Docs|page]".
     */
    private class LinkBlock extends ContentBlock {
        private final LinkAttributes attributes;

        private LinkBlock(LinkAttributes attributes) {
            super(null, "", "", 0, 0);
            this.attributes = attributes;
        }

        @Override
        protected void emitContent(String content) throws IOException {
            // The prefix and suffix are empty, so each super.emitContent call here writes just its
            // argument.
            super.emitContent("[");
            if (!Strings.isNullOrEmpty(content)) {
                super.emitContent(content);
                super.emitContent("|");
            }
            // With no href, only the text and the separator remain, e.g. "[Docs|]"; with no href
            // and no text the result is "[]".
            if (attributes.getHref() != null) {
                super.emitContent(attributes.getHref());
            }
            super.emitContent("]");
        }
    }

    private class AdvancedTable extends ContentBlock {

        public AdvancedTable() {
            // Wraps the whole table; an empty table still gets one space, giving "[{Table\n }]".
            super("[{Table\n", "}]", -1, 0);
        }

        @Override
        protected void emitContent(String content) throws IOException {
            // An empty body is replaced by a single space; the row and cell blocks below apply the
            // same rule.
            super.emitContent(content.length() == 0 ? " " : content);
        }

    }

    private class AdvancedTableRow extends ContentBlock {

        public AdvancedTableRow() {
            // Each row begins on a new line inside the table wrapper and adds no suffix.
            super("\n", "", 0, 0);
        }

        @Override
        protected void emitContent(String content) throws IOException {
            super.emitContent(content.length() == 0 ? " " : content);
        }
    }

    private class AdvancedTableCellBlock extends ContentBlock {

        public AdvancedTableCellBlock(BlockType blockType) {
            // Header cells start with "||" and normal cells with "|"; any other block type passed
            // in is also treated as a header.
            super(blockType, blockType == BlockType.TABLE_CELL_NORMAL ? "|" : "||", "", 1, 1);
        }

        @Override
        public void writeLineBreak() throws IOException {
            // Inside a cell a break is written as two backslashes, a space and a newline, in place
            // of the ContentBlock form.
            write("\\\\ \n");
        }

        @Override
        protected void emitContent(String content) throws IOException {
            super.emitContent(content.length() == 0 ? " " : content);
        }
    }

    /**
     * Prefixed to each character found in CodeBeamerMarkupLanguage.ESCAPED_CHARACTERS, so such a
     * character c is written as "~c".
     */
    private static final String ESCAPE_CHARACTER = "~";

    private static final Logger LOGGER = LoggerFactory.getLogger(CodeBeamerDocumentBuilder.class);

    public CodeBeamerDocumentBuilder(Writer out) {
        super(out);
        // Starts with no open block, so doubleNewlineDelimiterCount returns 2 for the first list.
        currentBlock = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder#computeBlock(org.eclipse.mylyn.
     * wikitext.parser.DocumentBuilder.BlockType, org.eclipse.mylyn.wikitext.parser.Attributes)
     */
    @Override
    protected Block computeBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
        // A null type fails fast with NullPointerException before the switch.
        Preconditions.checkNotNull(type);
        switch (type) {
            case PARAGRAPH:
                return new ContentBlock(type, "", "", 2, 2);
            case BULLETED_LIST:
            case NUMERIC_LIST:
                // A list inside a list item, definition or table cell is set off by a single
                // newline; anywhere else by two.
                return new NewlineDelimitedBlock(type, doubleNewlineDelimiterCount(), 1);
            case LIST_ITEM:
                // The list kind is taken from the enclosing list, and the marker is repeated once
                // per nesting level, e.g. a second-level numbered item starts with "## ".
                char prefixChar = computeCurrentListType() == BlockType.NUMERIC_LIST ? '#' : '*';
                return new ContentBlock(type, computePrefix(prefixChar, computeListLevel()) + " ", "", 1, 1);
            case TABLE:
                return new AdvancedTable();
            case TABLE_ROW:
                return new AdvancedTableRow();
            case TABLE_CELL_HEADER:
            case TABLE_CELL_NORMAL:
                return new AdvancedTableCellBlock(type);
            default:
                // Unknown block types are logged and rendered as plain paragraphs, so their text
                // is kept without markup.
                LOGGER.warn("Unexpected block type: {}", type);
                return new ContentBlock(type, "", "", 2, 2);
        }
    }

    private int doubleNewlineDelimiterCount() {
        if (currentBlock != null) {
            BlockType currentBlockType = currentBlock.getBlockType();
            // Checks the block open at the moment the new list is created, which is the list's
            // parent.
            if (currentBlockType == BlockType.LIST_ITEM ||
                    currentBlockType == BlockType.DEFINITION_ITEM ||
                    currentBlockType == BlockType.DEFINITION_TERM ||
                    currentBlockType == BlockType.BULLETED_LIST ||
                    currentBlockType == BlockType.NUMERIC_LIST ||
                    currentBlockType == BlockType.DEFINITION_LIST ||
                    currentBlockType == BlockType.TABLE_CELL_HEADER ||
                    currentBlockType == BlockType.TABLE_CELL_NORMAL) {
                return 1;
            }
        }
        return 2;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder#computeSpan(org.eclipse.mylyn.
     * wikitext.parser.DocumentBuilder.SpanType, org.eclipse.mylyn.wikitext.parser.Attributes)
     */
    @Override
    protected Block computeSpan(@Nullable SpanType type, @Nullable Attributes attributes) {
        // Each span wraps its text in paired markup: bold "__", italic "''", monospace "{{ }}",
        // subscript ",,", superscript "^^".
        switch (Preconditions.checkNotNull(type)) {
            case BOLD:
            case STRONG:
                return new ContentBlock("__", 0, 0);
            case ITALIC:
            case EMPHASIS:
                return new ContentBlock("''", 0, 0);
            case MONOSPACE:
                return new ContentBlock("{{", "}}", 0, 0);
            case SUBSCRIPT:
                return new ContentBlock(",,", 0, 0);
            case SUPERSCRIPT:
                return new ContentBlock("^^", 0, 0);
            case LINK:
                // Link spans must carry LinkAttributes; other Attributes fail the cast with
                // ClassCastException, and null fails the null check.
                return new LinkBlock((LinkAttributes) Preconditions.checkNotNull(attributes));
            default:
                LOGGER.warn("Unexpected span type: {}", type);
                // Unknown span types are logged, and their text is written without markup.
                return new ContentBlock("", 0, 0);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder#computeHeading(int,
     * org.eclipse.mylyn.wikitext.parser.Attributes)
     */
    @Override
    protected Block computeHeading(int level, @Nullable Attributes attributes) {
        // A heading is written as "!" followed by its level and a space, e.g. level 2 with "Intro"
        // gives "!2 Intro", set off by blank lines.
        return new ContentBlock("!" + level + " ", "", 2, 2);
    }

    @Override
    public void characters(@Nullable String text) {
        if (text == null) {
            return;
        }
        // Makes sure a block is open to receive the text before any character is written.
        assertOpenBlock();
        try {
            for (int x = 0; x < text.length(); x++) {
                char currentCharacter = text.charAt(x);

                // Characters are checked one at a time, so only those in the set get the "~"
                // prefix; e.g. "a" plus an escaped character c produces "a~c".
                if (CodeBeamerMarkupLanguage.ESCAPED_CHARACTERS.contains(currentCharacter)) {
                    currentBlock.write(ESCAPE_CHARACTER + currentCharacter);
                } else {
                    currentBlock.write(String.valueOf(currentCharacter));
                }
            }
        } catch (IOException e) {
            // The checked IOException is rethrown as an unchecked ConnectorException carrying the
            // text that failed.
            throw new ConnectorException(MessageFormat.format("Error writing string ''{0}''", text), e);
        }
    }

    /**
     * Writes the text as is, with no "~" escaping, so markup built by image and imageLink keeps
     * its brackets and quotes.
     */
    public void charactersUnescaped(@Nullable String text) {
        if (text == null) {
            return;
        }
        assertOpenBlock();
        try {
            currentBlock.write(text);
        } catch (IOException e) {
            throw new ConnectorException(MessageFormat.format("Error writing string ''{0}''", text), e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.DocumentBuilder#entityReference(java.lang.String)
     */
    @Override
    public void entityReference(@Nullable String entity) {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.DocumentBuilder#image(org.eclipse.mylyn.wikitext.parser.Attributes,
     * java.lang.String)
     */
    @Override
    public void image(@Nullable Attributes attributes, @Nullable String url) {
        Preconditions.checkNotNull(attributes);
        Preconditions.checkNotNull(url);
        // Produces "[{Image src='url' ...}]"; e.g. url "a.png" with align LEFT and width 100 gives
        // "[{Image src='a.png' align='left' width='100'}]".
        charactersUnescaped("[{Image ");
        charactersUnescaped("src='" + url + "'");

        // Plain Attributes add nothing, so only src is written; the extra keys come only from
        // CodeBeamerJspWikiImageAttributes.
        if (attributes instanceof CodeBeamerJspWikiImageAttributes) {
            emitImageAttributes((CodeBeamerJspWikiImageAttributes) attributes);
        }

        charactersUnescaped("}]");
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.DocumentBuilder#link(org.eclipse.mylyn.wikitext.parser.Attributes,
     * java.lang.String, java.lang.String)
     */
    @Override
    public void link(@Nullable Attributes attributes, @Nullable String hrefOrHashName, @Nullable String text) {
    }

    @Override
    public void imageLink(@Nullable Attributes linkAttributes, @Nullable Attributes imageAttributes,
            @Nullable String href, @Nullable String imageUrl) {
        // Link attributes are not checked and not used; only the image attributes, href and image
        // URL are written.
        Preconditions.checkNotNull(imageAttributes);
        Preconditions.checkNotNull(href);
        Preconditions.checkNotNull(imageUrl);

        charactersUnescaped("[{Image ");
        charactersUnescaped("src='" + imageUrl + "'");

        if (imageAttributes instanceof CodeBeamerJspWikiImageAttributes) {
            emitImageAttributes((CodeBeamerJspWikiImageAttributes) imageAttributes);
        }

        // The link key comes after every image attribute, just before the closing "}]".
        charactersUnescaped(" link='" + href + "'");

        charactersUnescaped("}]");
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder#acronym(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void acronym(@Nullable String text, @Nullable String definition) {
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.DocumentBuilder#lineBreak()
     */
    @Override
    public void lineBreak() {
        assertOpenBlock();
        try {
            // Blocks that do not implement CodeBeamerBlock, such as the plain list containers, get
            // no line break at all.
            if (currentBlock instanceof CodeBeamerBlock) {
                ((CodeBeamerBlock) currentBlock).writeLineBreak();
            }
        } catch (IOException e) {
            throw new ConnectorException("Error writing a line break", e);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.mylyn.wikitext.parser.builder.AbstractMarkupDocumentBuilder#createImplicitParagraphBlock()
     */
    @Override
    protected Block createImplicitParagraphBlock() {
        // Gives text that arrives outside any block a ContentBlock paragraph with no prefix or
        // suffix.
        return new ImplicitParagraphBlock();
    }

    /**
     * Attributes are written in a fixed order: align, alt, caption, title, border, height, width,
     * class, style. Values go inside single quotes without escaping.
     */
    private void emitImageAttributes(CodeBeamerJspWikiImageAttributes imgAttributes) {

        if (imgAttributes.getAlign() != null) {
            // The English locale keeps the lowercase mapping of the enum name the same whatever
            // the default locale is.
            charactersUnescaped(" align='" + imgAttributes.getAlign().name().toLowerCase(Locale.ENGLISH) + "'");
        }

        if (!Strings.isNullOrEmpty(imgAttributes.getAlt())) {
            charactersUnescaped(" alt='" + imgAttributes.getAlt() + "'");
        }

        if (!Strings.isNullOrEmpty(imgAttributes.getCaption())) {
            charactersUnescaped(" caption='" + imgAttributes.getCaption() + "'");
        }

        if (!Strings.isNullOrEmpty(imgAttributes.getTitle())) {
            charactersUnescaped(" title='" + imgAttributes.getTitle() + "'");
        }

        // A border is written only when positive, so a border of 0 or the -1 parse fallback is
        // omitted.
        if (imgAttributes.getBorder() > 0) {
            charactersUnescaped(" border='" + imgAttributes.getBorder() + "'");
        }

        // Height and width are written when 0 or more, so -1, which
        // CodeBeamerImageLinkElementProcessor uses for an unparsable number, leaves them out.
        if (imgAttributes.getHeight() > -1) {
            charactersUnescaped(" height='" + imgAttributes.getHeight() + "'");
        }

        if (imgAttributes.getWidth() > -1) {
            charactersUnescaped(" width='" + imgAttributes.getWidth() + "'");
        }

        if (!Strings.isNullOrEmpty(imgAttributes.getCssClass())) {
            charactersUnescaped(" class='" + imgAttributes.getCssClass() + "'");
        }

        if (!Strings.isNullOrEmpty(imgAttributes.getCssStyle())) {
            charactersUnescaped(" style='" + imgAttributes.getCssStyle() + "'");
        }
    }

}
