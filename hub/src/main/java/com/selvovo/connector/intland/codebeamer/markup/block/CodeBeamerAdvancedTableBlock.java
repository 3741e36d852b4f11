/*
 * Turns table markup, opened by a line starting with "[{Table" and closed by "}]", into TABLE,
 * TABLE_ROW and cell blocks on the WikiText DocumentBuilder. Each line holds at most one cell:
 * "||" opens a header cell and "|" a normal one, lines without a marker continue the current cell,
 * and an empty line ends the row. The flags processingRow and processingCell record which builder
 * blocks are open, so that the endBlock calls pair with earlier beginBlock calls. When a cell's
 * content starts a list, the parser is told to nest a list block, and the next line first checks
 * whether that list ended the row.
 */
package com.selvovo.connector.intland.codebeamer.markup.block;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.connector.intland.codebeamer.markup.CodeBeamerMarkupLanguage;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

/**
 * Documentation style parser for 
 * <pre>
 * [{Table data-names="TableModel_[^\s]+" alt="" internalBorder=none class="TableModel_..."...
 * ||header A||header B||...
 * ||indented:col1||col2||..
 * ...
 * ||bottom1||bottom2||..
 * }]
 * </pre>
 * 
 */
public class CodeBeamerAdvancedTableBlock extends Block {
	/**
	 * Matches only at offset 0; any text after "[{Table" on the opening line is accepted and not
	 * turned into table attributes.
	 */
	private static final Pattern TABLE_START_PATTERN = Pattern.compile("\\[\\{Table\\s*(.*)?");
	/**
	 * A line whose remaining part is only "}]" plus trailing whitespace closes the table.
	 */
	private static final Pattern TABLE_NEW_LINE_END_PATTERN = Pattern.compile("^}]\\s*$");
	/**
	 * Group 2 is a "}]" at the very end of a line; findCloseOffset returns its start so a nested
	 * list ends right before it, e.g. "* item}]" gives 6.
	 */
	private static final Pattern TABLE_EMBEDDED_LINE_END_PATTERN = Pattern.compile("([^}\\]]*)(}]$){1}");
	/**
	 * Matches exactly the four characters "\\}]", a line break followed by the table end, and is
	 * applied to the last four characters of a line.
	 */
	private static final Pattern LINE_BREAK_AND_TABLE_EMBEDDED_LINE_END_PATTERN = Pattern.compile("(^\\\\\\\\}]$){1}");
	/**
	 * Two backslashes at the end of the examined region mark a line break inside a cell.
	 */
	private static final Pattern LINE_BREAK = Pattern.compile("\\\\\\\\$");
	/**
	 * A whole line of "|#" or "||#" is a cell whose content is replaced by the current row count.
	 */
	private static final Pattern AUTO_ROW_NUMBER_CELL = Pattern.compile("^\\|{1,2}#$");

	// pattern for cell formatting, including RGB colors; the formatting itself is skipped
	private static final Pattern CELL_FORMATTING_PATTERN_WITH_RGB = Pattern
			.compile("(\\((([^:()]{1,}:[^:;()\\n$]{1,}(\\((\\d{1,3}(,?)\\s?){3}\\))?)(;?))+\\)){1}(.*)$");

	// pattern for a cell start, e.g. ||cell content
	static final Pattern START_CELL_PATTERN = Pattern.compile("\\|(\\|)?\\s*([^|\\\\]*)(\\\\{2})?(}])?$");

	/**
	 * Only blocks of exactly these classes may nest inside a cell; subclasses do not count because
	 * the check compares getClass().
	 */
	private static final List<Class<?>> NESTABLE_CELL_BLOCKS = ImmutableList.<Class<?>> of(
			CodeBeamerListBlock.class);

	/**
	 * Set by canStart, and null when the line offset is not zero.
	 */
	@Nullable
	private Matcher matcher;
	/**
	 * Set when a cell's content starts a nestable block; beginNesting reports it to the parser and
	 * the next processLineContent call clears it.
	 */
	private boolean nesting = false;
	private boolean processingCell = false;
	private boolean processingRow = false;
	/**
	 * Counts rows ended by empty lines; an auto-number cell emits this value, so after one
	 * finished row it prints 1.
	 */
	private int rowCount = 0;

	/**
	 * Handles one line per call and returns -1 when the whole line is consumed, or the offset
	 * where a nested block takes over.
	 */
	@Override
	protected int processLineContent(@Nullable String line, int offset) {
		Preconditions.checkNotNull(line);
		int lineLength = line.length();
		int currentOffset = offset;
		boolean isEmptyLine = line.length() == 0;

		if (nesting) {
			handleReturnFromNesting();
		}
		// A line starting with "[{Table" only opens a TABLE block; nothing else on that line is
		// read.
		if (canStart(line, currentOffset)) {
			addStartTableBock();
			return -1;
		}
		if (canEndTable(line, currentOffset)) {
			closeCascade();
			return -1;
		}
		// Example "||Name": a header cell is opened and parsing continues at offset 2 with "Name".
		if (isCellStart(line, offset, lineLength)) {
			currentOffset = handleNewCellStart(line, offset);
			if (currentOffset == -1) {
				return -1;
			}
		}
		// Returning the offset with nesting set lets the parser start the list block on the rest
		// of this line.
		if (isNestableCellContent(line, currentOffset)) {
			nesting = true;
			return currentOffset;
		}
		if (processingCell && !isEmptyLine) { // empty lines end the current row further below
			currentOffset = handleCellContent(line, currentOffset);
			if (currentOffset == -1) {
				return -1;
			}
		}
		// After handleCellContent stops before a trailing "\\", that marker becomes a break inside
		// the cell, e.g. "|text\\" emits "text" and then a break.
		if (lineSectionEndsWithLineBreak(line, currentOffset, lineLength)) {
			builder.lineBreak();
			return -1;
		}
		// An empty line inside a row closes the open cell and the row.
		if (isEmptyLine && processingRow) {
			handleLineBreak();
			return -1;
		}
		if (canEndTable(line, currentOffset)) {
			// can only reach this point with content in nesting block ending with }]
			closeCascade();
			return -1;
		}
		// folded line
		return -1;
	}

	/**
	 * Runs at the start of the first line after a nested block and looks at the two characters
	 * before the current document offset to learn whether the nested block ended on a blank line.
	 */
	private void handleReturnFromNesting() {
		final String markupContent = getState().getMarkupContent();
		final int documentOffset = getState().getDocumentOffset();
		// Requires more than two characters before the offset so the substring stays in bounds.
		if (processingRow && documentOffset > 2) {
			if (markupContent.substring(documentOffset - 2, documentOffset).equals("\n\n")) {
				// last line in nested block was line break, next block cannot be in the same table row 
				// (only nested contents that ends with a non-empty line can be in the same row, e.g.
				// ||h1||h2
				// | bullet points |
				//
				builder.endBlock(); // end row
				processingRow = false;
			}
		}
		// nesting captured as block.. need to read the line only to check if the block has ended...
		nesting = false;
	}

	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		Preconditions.checkNotNull(line);
		if (lineOffset == 0) {
			this.matcher = TABLE_START_PATTERN.matcher(line);
			return Preconditions.checkNotNull(this.matcher).matches();
		} else {
			this.matcher = null;
			return false;
		}
	}

	/**
	 * Ends the TABLE block only on the first call with true, so repeated closing does not end
	 * extra blocks.
	 */
	@Override
	public void setClosed(boolean closed) {
		if (closed && !isClosed()) {
			builder.endBlock();
		}
		super.setClosed(closed);
	}

	@Override
	public boolean beginNesting() {
		return nesting;
	}

	/**
	 * Returns -1 for lines that do not end with "}]", leaving the nested block open.
	 */
	@Override
	public int findCloseOffset(@Nullable String line, int lineOffset) {
		if (line == null) {
			return -1;
		}
		Matcher tableMatcher = TABLE_EMBEDDED_LINE_END_PATTERN.matcher(line);
		if (tableMatcher.matches()) {
			return tableMatcher.start(2);
		}
		return -1;
	}

	/**
	 * After a nested block, the table resumes on any line that does not itself start another list.
	 */
	@Override
	public boolean canResume(@Nullable String line, int lineOffset) {
		// avoid any calculations if line is null
		if (line == null) {
			return false;
		}
		if (!isNestableCellContent(line, lineOffset)) {
			return true;
		}
		return false;
	}

	/**
	 * The content group excludes "|", so "||a||b" on one line is not a cell start.
	 */
	private boolean isCellStart(@Nullable String line, int offset, int lineLength) {
		return offset >= 0 && START_CELL_PATTERN.matcher(line).region(offset, lineLength).matches();
	}

	/**
	 * Bumps rowCount before the next row begins, which changes what auto-number cells print.
	 */
	private void handleLineBreak() {
		if (processingCell) {
			builder.endBlock(); // end cell
		}
		processingCell = false;
		processingRow = false;
		rowCount++;
		builder.endBlock(); // end row
	}

	/**
	 * Emits one line's cell text as inline markup and returns -1 when the line is done, or the
	 * offset of a trailing "\\" or "}]" so processLineContent can act on it.
	 */
	private int handleCellContent(String line, int offset) {
		int lengthLineBreakAndTableBreak = 2; // \\ or }] *
		int lengthLineBreakAndTableBreakCombined = 4; // \\}] *
		int currentOffset = offset;
		// Checks the full line, so only a line that is exactly "|#" or "||#" gets the row number.
		if (isAutoRowNumberCell(line)) {
			markupLanguage.emitMarkupLine(getParser(), state, currentOffset, String.valueOf(rowCount), 0);
			return -1;
		}

		// Example "|(color:red)Hi" from offset 1: group 8 starts at 12, so only "Hi" is emitted
		// and the formatting is dropped.
		final Matcher cellFormattingMatcher = CELL_FORMATTING_PATTERN_WITH_RGB.matcher(line).region(currentOffset,
				line.length());
		if (cellFormattingMatcher.matches() && cellFormattingMatcher.groupCount() == 8
				&& cellFormattingMatcher.start(8) != -1) {
			currentOffset = cellFormattingMatcher.start(8);
		}
		// Lines shorter than two characters give a negative start and count as having no break.
		boolean lineEndsWithLineBreak = lineSectionEndsWithLineBreak(line, line.length()
				- lengthLineBreakAndTableBreak, line.length());
		boolean embeddedTableEnd = isEmbeddedTableEnd(line, lengthLineBreakAndTableBreak);
		// Example "|text\\}]" (length 9): "text" is emitted, a break is added and 7 is returned,
		// where processLineContent finds the table end.
		if (isLineBreakAndEmbeddedTableEnd(line, lengthLineBreakAndTableBreakCombined)) {
			String text = line.substring(currentOffset, line.length() - lengthLineBreakAndTableBreakCombined);
			markupLanguage.emitMarkupLine(getParser(), state, currentOffset, text, 0);
			builder.lineBreak();
			return line.length() - lengthLineBreakAndTableBreak;
		} else if (lineEndsWithLineBreak || embeddedTableEnd) {
			// remove line break marker
			String text = line.substring(currentOffset, line.length() - lengthLineBreakAndTableBreak);
			// Example "|text}]" emits "text" and returns 5, where processLineContent finds the
			// table end.
			markupLanguage.emitMarkupLine(getParser(), state, currentOffset, text, 0);
			return line.length() - lengthLineBreakAndTableBreak;
		} else {
			// No trailing marker, so the rest of the line is emitted.
			String text = line.substring(currentOffset);
			markupLanguage.emitMarkupLine(getParser(), state, currentOffset, text, 0);
			return -1;
		}
	}

	private boolean isEmbeddedTableEnd(String line, int lengthLineBreakAndTableBreak) {
		int start = line.length() - lengthLineBreakAndTableBreak;
		return start >= 0
				&& TABLE_EMBEDDED_LINE_END_PATTERN.matcher(line).region(start, line.length()).matches();
	}

	private boolean isLineBreakAndEmbeddedTableEnd(String line, int lengthLineBreakAndTableBreakCombined) {
		int start = line.length() - lengthLineBreakAndTableBreakCombined;
		return start >= 0
				&& LINE_BREAK_AND_TABLE_EMBEDDED_LINE_END_PATTERN.matcher(line).region(start, line.length())
						.matches();
	}

	private boolean isAutoRowNumberCell(String line) {
		return AUTO_ROW_NUMBER_CELL.matcher(line).matches();
	}

	private boolean lineSectionEndsWithLineBreak(String line, int start, int finish) {
		return start >= 0 && LINE_BREAK.matcher(line).region(start, finish).matches();
	}

	/**
	 * Closes the previous cell and opens a row if none is open; a line without a leading pipe
	 * leaves the offset unchanged.
	 */
	private int handleNewCellStart(String line, int offset) {
		if (processingCell) {
			builder.endBlock(); // end previous cell
		}
		if (!processingRow) {
			builder.beginBlock(DocumentBuilder.BlockType.TABLE_ROW, new Attributes());
		}
		processingRow = true;
		processingCell = true;
		// The header check comes first because a "||" line also starts with "|".
		if (line.startsWith("||")) {
			builder.beginBlock(DocumentBuilder.BlockType.TABLE_CELL_HEADER, new Attributes());
			return offset + 2;
		} else if (line.startsWith("|")) {
			builder.beginBlock(DocumentBuilder.BlockType.TABLE_CELL_NORMAL, new Attributes());
			return offset + 1;
		} else {
			return offset;
		}
	}

	private boolean canEndTable(String line, int offset) {
		return offset >= 0 && TABLE_NEW_LINE_END_PATTERN.matcher(line).region(offset, line.length()).matches();
	}

	private void addStartTableBock() {
		final Attributes attributes = new Attributes();
		builder.beginBlock(DocumentBuilder.BlockType.TABLE, attributes);
	}

	/**
	 * Asks the markup language which block would start at this offset; only a list there counts as
	 * nestable content.
	 */
	private boolean isNestableCellContent(String cellContent, int lineOffset) {
		Block startBlock = getConfluenceLanguage().startBlock(cellContent, lineOffset);
		return startBlock != null && NESTABLE_CELL_BLOCKS.contains(startBlock.getClass());
	}

	/**
	 * The cast requires this block to run under CodeBeamerMarkupLanguage.
	 */
	private CodeBeamerMarkupLanguage getConfluenceLanguage() {
		return (CodeBeamerMarkupLanguage) getMarkupLanguage();
	}

	/**
	 * Ends any open row and cell blocks before setClosed ends the TABLE block.
	 */
	private void closeCascade() {
		if (processingRow) {
			processingRow = false;
			builder.endBlock(); // close current row
		}

		if (processingCell) {
			processingCell = false;
			builder.endBlock(); // close current cell
		}
		setClosed(true);
	}

}
