/*
 * Parses bulleted and numbered list markup, where each line starts with a run of "*" and "#"
 * characters, into nested list and LIST_ITEM blocks. A stack of ListState entries mirrors the open
 * lists, one per nesting level, and adjustLevel pushes or pops it until the top matches the
 * current line's depth and type. Lines that are not list items continue the current item with a
 * line break, while an empty line, a paragraph-breaking block or a lone "\\" line closes every
 * open list. canStart must run before the first processLineContent call, because the first line
 * reuses the matcher canStart leaves in place.
 */
package com.selvovo.connector.intland.codebeamer.markup.block;

import com.google.common.base.Preconditions;

import java.util.Deque;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.markup.Block;

public class CodeBeamerListBlock extends Block {

	/**
	 * Regex group holding the item text after the markers.
	 */
	private static final int LINE_REMAINDER_GROUP_OFFSET = 2;

	/**
	 * Group 1 is the marker run; its length gives the level and its last character the type, so
	 * "*# item" is a level 2 numeric item.
	 */
	private static final Pattern LIST_PATTERN = Pattern.compile("\\s*((?:(?:\\*)|(?:#))+)\\s(.*+)");
	private static final Pattern LINE_BREAK = Pattern.compile("^\\\\\\\\$");

	/**
	 * Zero until the first line is handled; canStart resets it.
	 */
	private int blockLineCount = 0;

	private Matcher matcher = LIST_PATTERN.matcher("");

	private Deque<ListState> listState = new LinkedList<ListState>();

	@Override
	public int processLineContent(@Nullable String lineParam, int offsetParam) {
		String line = Preconditions.checkNotNull(lineParam);
		int offset = offsetParam;
		boolean continuation = false;

		Matcher localMatcher = LIST_PATTERN.matcher(line).region(offsetParam,
				Preconditions.checkNotNull(lineParam).length());

		// Returning 0 hands the whole line back so another block can parse it.
		if (shouldClose(line, offset, localMatcher)) {
			setClosed(true);
			return 0;
		}

		if (blockLineCount == 0) {
			offset = beginFirstBlock();
		} else {
			// A non-list line continues the current item instead of starting a new one.
			if (!localMatcher.matches()) {
				continuation = true;
			} else {
				String listSpec = localMatcher.group(1);

				int level = calculateLevel(listSpec);
				DocumentBuilder.BlockType type = calculateType(listSpec);

				offset = localMatcher.start(LINE_REMAINDER_GROUP_OFFSET);

				adjustLevel(level, type);

			}
		}
		++blockLineCount;
		endBlock(continuation);
		// Emits the item text from offset, which lies after the markers and one whitespace
		// character.
		markupLanguage.emitMarkupLine(getParser(), state, line, offset);

		return -1;
	}

	/**
	 * A list line never closes the block, and the empty-line check applies only to lines read from
	 * offset 0.
	 */
	private boolean shouldClose(String line, int offset, Matcher matcherParameter) {
		if (matcherParameter.matches()) {
			return false;
		}

		final boolean empty = (offset == 0) && markupLanguage.isEmptyLine(line);

		final boolean breaking = CodeBeamerParagraphBlock.paragraphBreakingBlockMatches(getMarkupLanguage(), line,
				offset);

		final boolean isMarkupLineBreak = LINE_BREAK.matcher(line).matches();

		return empty || breaking || isMarkupLineBreak;
	}

	/**
	 * Example first line "## x": a level 1 numeric list is opened, then adjustLevel opens a second
	 * numeric list for level 2.
	 */
	private int beginFirstBlock() {
		listState = new LinkedList<ListState>();
		Attributes attributes = new Attributes();

		String listSpec = matcher.group(1);
		int level = calculateLevel(listSpec);
		DocumentBuilder.BlockType type = calculateType(listSpec);

		listState.push(new ListState(1 /*level*/, type));

		builder.beginBlock(type, attributes);

		adjustLevel(level, type);

		return matcher.start(LINE_REMAINDER_GROUP_OFFSET);
	}

	/**
	 * A continuation keeps the item open and adds a break; otherwise the item is ended and a new
	 * LIST_ITEM begun.
	 */
	private void endBlock(boolean continuation) {
		ListState localListState = listState.peek();
		if (localListState.openItem) {

			if (continuation) {
				builder.lineBreak();
			} else {
				/*
				 * The spec does not have a notion of closing list items, but XHTML does
				 */
				builder.endBlock();
				localListState.openItem = false;
			}
		}
		if (!localListState.openItem) {
			localListState.openItem = true;
			builder.beginBlock(DocumentBuilder.BlockType.LIST_ITEM, new Attributes());
		}

	}

	/**
	 * Loops until the stack top has this level and type. Example: the stack holds a level 1 bullet
	 * list and the line is "# x"; the bullet list is closed, the stack is empty, so a level 1
	 * numeric list is opened.
	 */
	private void adjustLevel(int level, DocumentBuilder.BlockType type) {
		ListState previousState = listState.peek();

		while (!((level == previousState.level) && (previousState.type == type))) {
			if (level > previousState.level) { // level higher - needs deeper indenting
				Attributes blockAttributes = new Attributes();

				// Each deeper step uses the new line's type, so "*" followed by "*##" opens two
				// numeric levels.
				listState.push(new ListState(previousState.level + 1, type));

				builder.beginBlock(type, blockAttributes);

			} else {
				closeOne();

				if (listState.isEmpty()) {
					Attributes blockAttributes = new Attributes();

					listState.push(new ListState(1, type));

					builder.beginBlock(type, blockAttributes);
				}
			}

			previousState = listState.peek();
		}
	}

	private int calculateLevel(String listSpec) {
		return listSpec.length();
	}

	private DocumentBuilder.BlockType calculateType(String listSpec) {
		return (listSpec.charAt(listSpec.length() - 1) == '#') ? DocumentBuilder.BlockType.NUMERIC_LIST
				: DocumentBuilder.BlockType.BULLETED_LIST;
	}

	/**
	 * Resets per-block state and keeps the matcher that beginFirstBlock reads.
	 */
	@Override
	public boolean canStart(@Nullable String line, int lineOffset) {
		blockLineCount = 0;
		listState.clear();

		matcher = LIST_PATTERN.matcher(line);
		matcher.region(lineOffset, Preconditions.checkNotNull(line).length());

		return matcher.matches();
	}

	/**
	 * Closing pops every level so each open item and list gets its endBlock.
	 */
	@Override
	public void setClosed(boolean closed) {
		if (closed && !isClosed()) {
			while (!listState.isEmpty()) {
				closeOne();
			}
			listState.clear();
		}

		super.setClosed(closed);
	}

	/**
	 * Ends the item first, then the list, so blocks close in reverse order of opening.
	 */
	private void closeOne() {
		ListState closedState = listState.pop();

		if (closedState.openItem) {
			builder.endBlock();
		}

		builder.endBlock();
	}

	private static class ListState {

		int level;

		DocumentBuilder.BlockType type;

		private ListState(int level, DocumentBuilder.BlockType type) {
			this.level = level;
			this.type = type;
		}

		/**
		 * True while a LIST_ITEM is open at this level.
		 */
		boolean openItem;

	}
}
