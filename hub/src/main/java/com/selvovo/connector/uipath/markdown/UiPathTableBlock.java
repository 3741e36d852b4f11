/*
 * Recognizes Markdown pipe tables during a WikiText Markdown parse and emits them as table blocks.
 * canStart reads the current line and peeks at the next one through the LookAheadReader; a table
 * starts only when that next line is a delimiter row with the same cell count, and that count
 * fixes numberOfColumns. processLineContent is then called once per line: the first line opens the
 * table and emits header cells, the delimiter line is skipped, later lines become normal rows, and
 * a blank or block-starting line closes the table through setClosed. Each cell's text is rendered
 * from Markdown to HTML through a temporary builder, then fed to a non-cleansing HtmlLanguage so
 * the HTML reaches the real builder.
 */
package com.selvovo.connector.uipath.markdown;

import com.google.common.base.Preconditions;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.markdown.internal.block.NestableBlock;
import org.eclipse.mylyn.wikitext.markdown.internal.util.LookAheadReader;
import org.eclipse.mylyn.wikitext.markdown.internal.util.ReadAheadBlock;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;

public class UiPathTableBlock extends NestableBlock implements ReadAheadBlock {
	/**
	 * Shared HTML parser that replays each cell's rendered HTML into the document builder;
	 * cleansing is off so the generated markup is processed as written.
	 */
	static private final HtmlLanguage HTML_LANGUAGE = getHtmlLanguage();
	/**
	 * A valid delimiter cell after trimming is one or more dashes with an optional colon on either
	 * side, such as "---", ":--", "--:" or ":-:"; an empty cell or "=" fails.
	 */
	static private final Pattern SECOND_ROW_TRIMMED_CELL_PATTERN = Pattern.compile("^:?\\-+:?$");
	/**
	 * Once the header is in, any trimmed line matching one of these ends the table, so a following
	 * heading, list, quote, fence, rule or HTML block is not taken as a row.
	 */
	static private final List<Pattern> TABLE_ENDING_PATTERNS = getTableEndingPatterns();
	/**
	 * A delimiter line that starts with this or with a tab after the offset counts as indented
	 * code and cannot complete a table.
	 */
	static private final String FOUR_SPACES = "    ";

	static private HtmlLanguage getHtmlLanguage() {
		HtmlLanguage language = new HtmlLanguage();
		language.setParseCleansHtml(false);
		return language;
	}

	static private List<Pattern> getTableEndingPatterns() {
		List<Pattern> tableEndingPatterns = new ArrayList<>();
		// Headers
		tableEndingPatterns.add(Pattern.compile("^#{1,6}($|\\s)"));
		// List Item Unordered
		tableEndingPatterns.add(Pattern.compile("^[\\-\\*\\+]($|\\s)"));
		// List Item Ordered
		tableEndingPatterns.add(Pattern.compile("^\\d+\\.($|\\s)"));
		// Setext Style Headers using dashes instead of equals
		tableEndingPatterns.add(Pattern.compile("^[\\-\\s]+$"));
		// Blockquote
		tableEndingPatterns.add(Pattern.compile("^>"));
		// Code
		tableEndingPatterns.add(Pattern.compile("^`{3,}[^`]*$"));
		// Tilde Fence Code
		tableEndingPatterns.add(Pattern.compile("^~~~.*$"));
		// Horizontal Rule using underscores instead of asterisks
		tableEndingPatterns.add(Pattern.compile("^___[_\\s]*$"));
		// Horizontal Rule using asterisks
		tableEndingPatterns.add(Pattern.compile("^\\*\\*\\*[\\*\\s]*$"));
		// Html and other Blocks
		tableEndingPatterns.add(Pattern.compile("^<"));
		return tableEndingPatterns;
	}

	/**
	 * Header cell count set by canStart; every emitted row is padded or cut to this many cells.
	 */
	private int numberOfColumns;
	/**
	 * Lines handled so far: 0 before the header and 1 after it, so the value 1 marks the delimiter
	 * row.
	 */
	private int numberOfRowsProcessed;

	/**
	 * Emits each line as a table row; the first row becomes the header and the second (delimiter) row is skipped.
	 */
	@Override
	protected int processLineContent(@Nullable String line, int offset) {
		Preconditions.checkNotNull(line);
		// The header line skips this check, so it always opens the table; returning the offset
		// without consuming the line leaves that line for the next block.
		if (numberOfRowsProcessed > 0 && canEndTable(line, offset)) {
			setClosed(true);
			return offset;
		}

		// Row index 1 is the delimiter line, which is counted but emits nothing.
		if (numberOfRowsProcessed != 1) {

			DocumentBuilder.BlockType cellBlockType;
			if (numberOfRowsProcessed == 0) {
				// The TABLE block is begun only here and stays open across calls until setClosed
				// ends it.
				builder.beginBlock(DocumentBuilder.BlockType.TABLE, new Attributes());
				cellBlockType = DocumentBuilder.BlockType.TABLE_CELL_HEADER;
			} else {
				cellBlockType = DocumentBuilder.BlockType.TABLE_CELL_NORMAL;
			}

			// With 3 columns, "| a | b |" gives [a, b, ""], and "a|b|c|d" stops after the third
			// pipe and gives [a, b, c].
			List<String> cells = extractTrimmedCellValues(line.substring(offset), true, numberOfColumns);

			builder.beginBlock(DocumentBuilder.BlockType.TABLE_ROW, new Attributes());
			for (int i = 0; i < cells.size(); i++) {
				// Escaped pipes become literal pipes and escaped angle brackets become entities,
				// so "\<b\>" shows as text instead of being read as a tag by the HTML pass.
				String cell = cells.get(i).replace("\\|", "|").replace("\\<", "&lt;").replace("\\>", "&gt;");
				builder.beginBlock(cellBlockType, new Attributes());
				processCellContent(cell);
				builder.endBlock();
			}
			builder.endBlock();
		}
		numberOfRowsProcessed++;
		// -1 reports the whole line as consumed.
		return -1;
	}

	/**
	 * Only lines after the header reach this; a blank line also ends the table.
	 */
	private boolean canEndTable(String line, int offset) {
		String trimmedLine = line.substring(offset).trim();

		if (trimmedLine.isEmpty()) {
			return true;
		}
		for (Pattern pattern : TABLE_ENDING_PATTERNS) {
			if (pattern.matcher(trimmedLine).find()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ends the TABLE block begun in processLineContent just once; the isClosed guard stops a
	 * repeated close from ending one more block than was begun.
	 */
	@Override
	public void setClosed(boolean closed) {
		if (closed && !isClosed()) {
			builder.endBlock(); // table
		}
		super.setClosed(closed);
	}

	/**
	 * This method should never be called, as it is replaced by the "Read ahead" version of canStart that takes a
	 * LookAheadReader instance.
	 */
	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		throw new UnsupportedOperationException(
				"Read-ahead required. Call canStart(String, int, LookAheadReader) instead.");
	}

	/**
	 * A table starts only if the line has at least one cell and the peeked line is a matching
	 * delimiter row; the column count and row counter are reset here, so the same block object can
	 * handle a later table.
	 */
	@Override
	public boolean canStart(@Nullable String line, int lineOffset, @Nullable LookAheadReader lookAheadReader) {
		Preconditions.checkNotNull(line);
		Preconditions.checkNotNull(lookAheadReader);

		// Counting from lineOffset, a line with no text yields 0 cells and cannot start a table.
		int numberOfCells = countCells(line.substring(lineOffset));
		if (numberOfCells == 0) {
			return false;
		}
		String nextLine = lookAheadReader.lookAhead();
		if (validateSecondRow(nextLine, lineOffset, numberOfCells)) {
			numberOfColumns = numberOfCells;
			numberOfRowsProcessed = 0;
			return true;
		}
		return false;
	}

	/**
	 * Cells are unescaped pipes, minus one leading and one trailing pipe, plus one: "| a | b |"
	 * has 3 pipes, minus 2, giving 2 cells; "a | b" also gives 2, and text with no pipe gives 1.
	 */
	private int countCells(String line) {
		String trimmedLine = line.trim();
		if (trimmedLine.isEmpty()) {
			return 0;
		}

		int numberOfUnescapedPipes = countNumberOfUnescapedPipes(trimmedLine);
		if (trimmedLine.charAt(0) == '|') {
			numberOfUnescapedPipes--;
		}
		if (trimmedLine.charAt(trimmedLine.length() - 1) == '|') {
			numberOfUnescapedPipes--;
		}
		return numberOfUnescapedPipes + 1;
	}

	/**
	 * A pipe right after a backslash is not counted; only the single previous character is
	 * checked.
	 */
	private int countNumberOfUnescapedPipes(String str) {
		int numberOfUnescapedPipes = 0;
		Character previousChar = null;
		for (char c : str.toCharArray()) {
			if (c == '|' && !Character.valueOf('\\').equals(previousChar)) {
				numberOfUnescapedPipes++;
			}
			previousChar = c;
		}
		return numberOfUnescapedPipes;
	}

	/**
	 * The delimiter line is cut at the header's offset; a null next line or one not reaching past
	 * that offset rejects the table.
	 */
	private boolean validateSecondRow(@Nullable String secondRowLine, int lineOffset, int numberOfCellsInFirstRow) {
		// Check to see if the second line extends beyond the offset
		if (secondRowLine == null || secondRowLine.length() <= lineOffset) {
			return false;
		}
		String secondRow = secondRowLine.substring(lineOffset);

		// Check to see if this line is indented more than three spaces
		if (secondRow.startsWith(FOUR_SPACES) || secondRow.startsWith("\t")) {
			return false;
		}

		String trimmedSecondRow = secondRow.trim();

		// Check to see if this line is an unoredered list
		if (trimmedSecondRow.startsWith("- ")) {
			return false;
		}

		// Requiring a colon or pipe keeps a bare "---" line, a setext underline or rule, from
		// starting a table, so a one-column table needs a delimiter like "|---|" or ":---".
		if (!stringContainsColonOrPipe(trimmedSecondRow)) {
			return false;
		}

		return validateSecondRowCells(numberOfCellsInFirstRow, trimmedSecondRow);
	}

	private boolean validateSecondRowCells(int numberOfCellsInFirstRow, String secondRow) {

		// Called without a size limit so surplus delimiter cells stay visible and fail the count
		// check; header "a|b" against "---|---|---" yields 3 cells and is rejected.
		List<String> secondRowCells = extractTrimmedCellValues(secondRow, false, numberOfCellsInFirstRow);

		// Validate that the second row has the same number of cells as the first row
		if (secondRowCells.size() != numberOfCellsInFirstRow) {
			return false;
		}

		// Validate that each cell of the second lines matches the second line row cell pattern
		for (String cellValue : secondRowCells) {
			if (!SECOND_ROW_TRIMMED_CELL_PATTERN.matcher(cellValue).find()) {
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

	/**
	 * Splits the trimmed line on unescaped pipes, skipping one leading pipe and dropping an empty
	 * last cell; escaped pipes keep their backslash. When restricted, it stops after
	 * sizeOfReturnedList cells and pads with "" up to that size.
	 */
	private List<String> extractTrimmedCellValues(final String line, final boolean restrictSizeOfReturnedList, final int sizeOfReturnedList) {
		final String trimmedLine = line.trim();
		List<String> cellValues = new ArrayList<>();
		StringBuilder stringBuilder = new StringBuilder();
		Character previousChar = null;
		final int startingIndex = trimmedLine.charAt(0) == '|' ? 1 : 0;
		for (int i = startingIndex; i < trimmedLine.length(); i++) {
			final char currentChar = trimmedLine.charAt(i);
			if (currentChar == '|' && !Character.valueOf('\\').equals(previousChar)) {
				cellValues.add(stringBuilder.toString().trim());
				stringBuilder.setLength(0);
				if (restrictSizeOfReturnedList && cellValues.size() == sizeOfReturnedList) {
					break;
				}
			} else {
				stringBuilder.append(currentChar);
			}
			previousChar = currentChar;
		}
		String lastCell = stringBuilder.toString().trim();
		if (!lastCell.isEmpty()) {
			cellValues.add(lastCell);
		}
		if (restrictSizeOfReturnedList) {
			while (cellValues.size() < sizeOfReturnedList) {
				cellValues.add("");
			}
		}
		return cellValues;
	}

	/**
	 * Swaps the parser's builder for an HtmlDocumentBuilder writing to a string, renders the cell
	 * as one Markdown line, restores the original builder, then replays the HTML into it. The
	 * restore must come before the HTML pass, or the cell's output would go to the string buffer
	 * instead of the document.
	 */
	private void processCellContent(String cellContent) {
		DocumentBuilder currentBuilder = parser.getBuilder();
		StringWriter out = new StringWriter();
		parser.setBuilder(new HtmlDocumentBuilder(out));
		getMarkupLanguage().emitMarkupLine(parser, state, cellContent, 0);
		String html = out.toString();
		parser.setBuilder(currentBuilder);
		HTML_LANGUAGE.processContent(parser, html, false);
	}
}
