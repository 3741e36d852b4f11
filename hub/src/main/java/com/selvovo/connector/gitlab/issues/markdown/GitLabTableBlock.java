package com.selvovo.connector.gitlab.issues.markdown;

import com.google.common.base.Preconditions;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.markdown.internal.block.NestableBlock;
import org.eclipse.mylyn.wikitext.markdown.internal.util.LookAheadReader;
import org.eclipse.mylyn.wikitext.markdown.internal.util.ReadAheadBlock;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;

/**
 * Read-ahead block that processes GitLab-flavored Markdown tables.
 */
public class GitLabTableBlock extends NestableBlock implements ReadAheadBlock {

    /**
     * Cleaning is turned off so the HTML made from cell content is replayed as written into the
     * outer builder.
     */
    private static final HtmlLanguage HTML_LANGUAGE = getHtmlLanguage();

    /**
     * Accepts a trimmed single cell value of the delimiter row, and recognizes the following:
     * <ul>
     * <li>Alignment
     * <ul>
     * <li>Left: ":--"</li>
     * <li>Right: "--:"</li>
     * <li>Center: ":-:"</li>
     * </ul>
     * </ul>
     */
    private static final Pattern SECOND_ROW_TRIMMED_CELL_PATTERN = Pattern.compile("^:?\\-+:?$");

    /**
     * If any of these patterns match the trimmed line, that line will terminate in-progress table processing (based on
     * the named patterns to start of headings, block quotes, etc). An empty string or a string with only whitespace
     * will also cause table processing to end.
     */
    private static final List<Pattern> TABLE_ENDING_PATTERNS = getTableEndingPatterns();

    private static final String FOUR_SPACES = "    ";

    private int numberOfColumns;

    private int numberOfRowsProcessed;

    private static HtmlLanguage getHtmlLanguage() {
        HtmlLanguage language = new HtmlLanguage();
        language.setParseCleansHtml(false);
        return language;
    }

    private static List<Pattern> getTableEndingPatterns() {
        List<Pattern> tableEndingPatterns = new ArrayList<Pattern>();
        tableEndingPatterns.add(Pattern.compile("^#{1,6}($|\\s)")); // ATX Heading block
        tableEndingPatterns.add(Pattern.compile("^[\\-\\*\\+]($|\\s)")); // Unordered list block
        tableEndingPatterns.add(Pattern.compile("^\\d+\\.($|\\s)")); // Numeric list block
        // This also matches a line made only of dashes and spaces, so a delimiter row without
        // pipes or colons ends the table.
        tableEndingPatterns.add(Pattern.compile("^[\\-\\s]+$")); // Horizontal rule block and setext heading block
        tableEndingPatterns.add(Pattern.compile("^>")); // Block quote block
        tableEndingPatterns.add(Pattern.compile("^`{3,}[^`]*$")); // Fenced code block (backticks)
        tableEndingPatterns.add(Pattern.compile("^~~~.*$")); // Fenced code block (tildes)
        tableEndingPatterns.add(Pattern.compile("^___[_\\s]*$")); // Horizontal rule block (underscore)
        tableEndingPatterns.add(Pattern.compile("^\\*\\*\\*[\\*\\s]*$")); // Horizontal rule block (asterisk)
        tableEndingPatterns.add(Pattern.compile("^<")); // HTML block
        return tableEndingPatterns;
    }

    /**
     * Process the first row, header row, and normal rows of the table.
     */
    @Override
    protected int processLineContent(@Nullable String line, int offset) {
        Preconditions.checkNotNull(line);

        // Ending returns the offset unconsumed, so the same line is parsed again by the next
        // block.
        if (numberOfRowsProcessed > 0 && canEndTable(line, offset)) {
            setClosed(true);
            return offset;
        } else {
            // if this is not the second row (then it must be a header or normal row)
            if (numberOfRowsProcessed != 1) {
                DocumentBuilder.BlockType cellBlockType;

                // if this is the first row (a header row)
                if (numberOfRowsProcessed == 0) {
                    // The TABLE block opens only on the first row; setClosed ends it.
                    builder.beginBlock(DocumentBuilder.BlockType.TABLE, new Attributes());
                    cellBlockType = DocumentBuilder.BlockType.TABLE_CELL_HEADER;
                } else {
                    // this must be a normal row
                    cellBlockType = DocumentBuilder.BlockType.TABLE_CELL_NORMAL;
                }

                // Row width is fixed to the header's column count: extra cells are dropped and
                // missing ones are padded with empty strings.
                List<String> cells = extractTrimmedCellValues(line.substring(offset), true, numberOfColumns);
                builder.beginBlock(DocumentBuilder.BlockType.TABLE_ROW, new Attributes());
                for (int i = 0; i < cells.size(); i++) {
                    String cell = cells.get(i);

                    // remove escaping since this is being written to the TABLE_CELL block
                    cell = cell.replace("\\|", "|").replace("\\<", "&lt;").replace("\\>", "&gt;");

                    builder.beginBlock(cellBlockType, new Attributes());
                    processCellContent(cell);
                    builder.endBlock();
                }
                builder.endBlock();
            }
            numberOfRowsProcessed++;
        }

        // Minus one means the whole line was consumed and the block stays open.
        return -1;
    }

    private boolean canEndTable(String line, int offset) {
        String trimmedLine = line.substring(offset).trim();

        if (trimmedLine.isEmpty()) {
            return true;
        } else {
            for (Pattern pattern : TABLE_ENDING_PATTERNS) {
                Matcher matcher = pattern.matcher(trimmedLine);
                if (matcher.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setClosed(boolean closed) {
        // Ends the TABLE block only on the first close, so closing twice does not end an outer
        // block.
        if (closed && !isClosed()) {
            builder.endBlock();
        }

        super.setClosed(closed);
    }

    @Override
    public boolean canStart(@Nullable String line, int lineOffset) {
        // The dispatcher must call the three-argument form, since a table is known only once the
        // next line is seen.
        throw new UnsupportedOperationException("Read-ahead required. Call canStart(String, int, LookAheadReader) instead.");
    }

    @Override
    public boolean canStart(@Nullable String line, int lineOffset, @Nullable LookAheadReader lookAheadReader) {
        Preconditions.checkNotNull(line);
        Preconditions.checkNotNull(lookAheadReader);

        int numberOfCells = countCells(line.substring(lineOffset));

        if (numberOfCells == 0) {
            return false;
        } else {
            String nextLine = lookAheadReader.lookAhead();

            if (validateSecondRow(nextLine, lineOffset, numberOfCells)) {
                // The column count and row counter are instance state, reset here for each new
                // table.
                numberOfColumns = numberOfCells;
                numberOfRowsProcessed = 0;
                return true;
            }
        }

        return false;
    }

    private int countCells(String line) {
        String trimmedLine = line.trim();

        // do we have an empty row?
        if (trimmedLine.isEmpty()) {
            return 0;
        }

        int numberOfUnescapedPipes = countNumberOfUnescapedPipes(trimmedLine);

        // Leading and trailing pipes are borders, not separators. For example, "| a | b |" has 3
        // pipes and gives 2 cells, and "a" gives 1.
        if (trimmedLine.charAt(0) == '|') {
            numberOfUnescapedPipes = numberOfUnescapedPipes - 1;
        }

        if (trimmedLine.charAt(trimmedLine.length() - 1) == '|') {
            numberOfUnescapedPipes = numberOfUnescapedPipes - 1;
        }

        // if there are "X" pipes, then there are "X+1" cells (ignoring the leading and trailing pipe character if they
        // exist)
        return numberOfUnescapedPipes + 1;
    }

    private int countNumberOfUnescapedPipes(String text) {
        int numberOfUnescapedPipes = 0;

        Character previousChar = null;
        for (char c : text.toCharArray()) {
            // Only the character right before the pipe is checked, so a pipe preceded by a
            // backslash is not counted even if that backslash is itself escaped.
            if (c == '|' && !((Character) '\\').equals(previousChar)) {
                numberOfUnescapedPipes = numberOfUnescapedPipes + 1;
            }
            previousChar = c;
        }
        return numberOfUnescapedPipes;
    }

    private boolean validateSecondRow(@Nullable String secondRowLine, int lineOffset, int numberOfCellsInFirstRow) {
        // A next line no longer than the offset, or no next line at all, cannot be a delimiter
        // row.
        if (secondRowLine == null || secondRowLine.length() <= lineOffset) {
            return false;
        }

        String secondRow = secondRowLine.substring(lineOffset);

        // rows starting with four spaces (OR) a tab are not valid second rows
        if (secondRow.startsWith(FOUR_SPACES) || secondRow.startsWith("\t")) {
            return false;
        }

        String trimmedSecondRow = secondRow.trim();

        // rows starting with "- " can associate with the first row, so this is not second row
        if (trimmedSecondRow.startsWith("- ")) {
            return false;
        }

        if (!stringContainsColonOrPipe(trimmedSecondRow)) {
            // a delimiter row must contain a colon or a pipe
            return false;
        }

        return validateSecondRowCells(numberOfCellsInFirstRow, trimmedSecondRow);
    }

    private boolean validateSecondRowCells(int numberOfCellsInFirstRow, String secondRow) {
        // No size limit here, so a delimiter row with a different cell count fails the size check
        // below.
        List<String> secondRowCells = extractTrimmedCellValues(secondRow, false, numberOfCellsInFirstRow);
        if (secondRowCells.size() != numberOfCellsInFirstRow) {
            // The second row must have the same number of cells as the first row
            return false;
        }

        for (String cellValue : secondRowCells) {
            Matcher matcher = SECOND_ROW_TRIMMED_CELL_PATTERN.matcher(cellValue);
            if (!matcher.find()) {
                // Every cell in the second row must match the pattern
                return false;
            }
        }

        return true;
    }

    private boolean stringContainsColonOrPipe(String str) {
        for (char c : str.toCharArray()) {
            if (c == ':' || c == '|') {
                return true;
            }
        }
        return false;
    }

    private List<String> extractTrimmedCellValues(String line, boolean restrictSizeOfReturnedList,
                                                  int sizeOfReturnedList) {
        String trimmedLine = line.trim();
        List<String> cellValues = new ArrayList<String>();
        StringBuilder stringBuilder = new StringBuilder();

        Character previousChar = null;
        // ignore a leading pipe character (but not a trailing pipe character)
        int startingIndex = trimmedLine.charAt(0) == '|' ? 1 : 0;

        for (int i = startingIndex; i < trimmedLine.length(); i++) {
            char currentChar = trimmedLine.charAt(i);

            // if this is a pipe delimiter between cells (not a pipe character being escaped)
            if (currentChar == '|' && !((Character) '\\').equals(previousChar)) {
                cellValues.add(stringBuilder.toString().trim());
                stringBuilder.setLength(0); // clear the StringBuilder by setting length to zero
                // if we have determined the needed number of cells
                if (restrictSizeOfReturnedList && cellValues.size() == sizeOfReturnedList) {
                    // terminate after processing the last required cell
                    break;
                }
            } else {
                stringBuilder.append(currentChar);
            }
            previousChar = currentChar;
        }

        // add the final cell value if it is is not empty (be that
        // from a trailing pipe, or trailing whitespace before a newline)
        String lastCell = stringBuilder.toString().trim();
        // An empty trailing cell is dropped. For example, "a | b |" gives 2 cells, not 3.
        if (!lastCell.isEmpty()) {
            cellValues.add(lastCell);
        }

        if (restrictSizeOfReturnedList) {
            // if the number of cell values is less than the number of columns (that is,
            // if some cells have been omitted because of a trailing pipe or space)
            while (cellValues.size() < sizeOfReturnedList) {
                cellValues.add("");
            }
        }

        return cellValues;
    }

    private void processCellContent(String cellContent) {
        // the InlineParser would typically process escapes, but some (like the escaped pipes, left
        // angled bracket, and right angled bracket characters)
        // must not be overwritten, so we do the normal escape processing, followed by the managed
        // escape processing

        // First install an HTML document builder for the nested table cell parsing
        DocumentBuilder currentBuilder = parser.getBuilder();
        StringWriter out = new StringWriter();
        // The cell is first rendered to HTML with its own builder, so Markdown spans are resolved
        // before the HTML is replayed into the real builder.
        parser.setBuilder(new HtmlDocumentBuilder(out));

        getMarkupLanguage().emitMarkupLine(parser, state, cellContent, 0);

        String html = out.toString();
        // restore the original document builder
        parser.setBuilder(currentBuilder);

        HTML_LANGUAGE.processContent(parser, html, false);
    }

}
