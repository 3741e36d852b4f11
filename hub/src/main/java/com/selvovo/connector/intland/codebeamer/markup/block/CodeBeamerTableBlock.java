package com.selvovo.connector.intland.codebeamer.markup.block;

import com.google.common.base.Preconditions;

import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

/**
 * A simple table: each line starting with "|" is a row, "||" opens a header cell and "|" a
 * normal cell, as in
 * 
 * <pre>
 * ||header A||header B
 * |cell 1|cell 2
 * </pre>
 * 
 * A "|" escaped with a tilde stays cell text.
 */
public class CodeBeamerTableBlock extends Block {

	private static final Pattern ROW_PATTERN = Pattern.compile("\\s*\\|.*");

	private int rowCount = 0;

	@Override
	protected int processLineContent(@Nullable String lineParam, int offset) {
		String line = Preconditions.checkNotNull(lineParam);
		// A line that is not a row closes the table and is handed back at offset for other blocks.
		if (!ROW_PATTERN.matcher(line).region(offset, line.length()).matches()) {
			setClosed(true);
			return offset;
		}
		// The table element opens with the first row only; setClosed ends it.
		if (rowCount == 0) {
			builder.beginBlock(DocumentBuilder.BlockType.TABLE, new Attributes());
		}
		++rowCount;
		builder.beginBlock(DocumentBuilder.BlockType.TABLE_ROW, new Attributes());
		// Cells begin at the first "|" after the offset, past any leading spaces.
		emitCells(line, line.indexOf('|', offset));
		builder.endBlock();
		return -1;
	}

	private void emitCells(String line, int rowStart) {
		int position = rowStart;
		// Each cell starts on a separator, and findCellEnd stops on the next unescaped "|".
		// "||A||B" gives header cells "A" (2 to 3) and "B" (5 to 6).
		while (position < line.length() && line.charAt(position) == '|') {
			boolean header = line.startsWith("||", position);
			int contentStart = position + (header ? 2 : 1);
			int contentEnd = findCellEnd(line, contentStart);
			String content = line.substring(contentStart, contentEnd);
			// A trailing separator at the end of the row opens no empty cell.
			if (contentEnd == line.length() && content.trim().isEmpty() && position > rowStart) {
				break;
			}
			builder.beginBlock(header ? DocumentBuilder.BlockType.TABLE_CELL_HEADER
					: DocumentBuilder.BlockType.TABLE_CELL_NORMAL, new Attributes());
			markupLanguage.emitMarkupLine(getParser(), state, contentStart, content.trim(), 0);
			builder.endBlock();
			position = contentEnd;
		}
	}

	private int findCellEnd(String line, int start) {
		for (int i = start; i < line.length(); i++) {
			// A "|" preceded by "~" is escaped and stays in the cell text.
			if (line.charAt(i) == '|' && (i == 0 || line.charAt(i - 1) != '~')) {
				return i;
			}
		}
		return line.length();
	}

	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		// Resets the row count so a new table opens its own block.
		rowCount = 0;
		return lineOffset == 0 && line != null && ROW_PATTERN.matcher(line).matches();
	}

	@Override
	public void setClosed(boolean closed) {
		// Ends the table once, and only if a row opened it.
		if (closed && !isClosed() && rowCount > 0) {
			builder.endBlock();
		}
		super.setClosed(closed);
	}
}
