/*
 * Wraps one delegate DocumentBuilder and adjusts its output. Text is split on newlines, with a
 * line break between the pieces. Code blocks lose their CSS class. When line breaks are
 * unsupported, each break becomes paragraph tags. The delegate writes into a shared StringWriter,
 * and its content reaches the target writer only when endDocument runs.
 */
package com.selvovo.connector.salesforce.richtext;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;

class SalesforceMultiplexingDocumentBuilder extends MultiplexingDocumentBuilder {
	/**
	 * True while the most recently begun block is a paragraph or a code block; endBlock clears it.
	 */
	private boolean openParagraphTag = false;
	private final Writer documentWriter;
	private final StringWriter stringWriter;
	private final boolean supportsLinkBreak;

	public SalesforceMultiplexingDocumentBuilder(DocumentBuilder documentBuilder, Writer documentWriter,
			StringWriter stringWriter, boolean supportsLinkBreak) {
		super(new DocumentBuilder[] { documentBuilder });
		this.documentWriter = documentWriter;
		this.stringWriter = stringWriter;
		this.supportsLinkBreak = supportsLinkBreak;
	}

	@Override
	public void characters(@Nullable String text) {
		if (text == null || text.isEmpty()) {
			super.characters(text);
		} else {
			substituteNewLineCharactersForLineBreak(text);
		}
	}

	private void substituteNewLineCharactersForLineBreak(String text) {
		// Splits on LF or CRLF, so "a\nb" gives "a" and "b" with one line break between them.
		// Trailing empty pieces are dropped, so "a\n" yields only "a".
		String[] segments = text.split("\\r?\\n");
		// Text made only of newlines, such as "\n\n", splits into an empty array and yields a
		// single line break.
		if (segments.length == 0) {
			lineBreak();
		} else {
			super.characters(segments[0]);
			for (int i = 1; i < segments.length; ++i) {
				lineBreak();
				super.characters(segments[i]);
			}
		}
	}

	@Override
	public void beginBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
		openParagraphTag = BlockType.PARAGRAPH.equals(type) || BlockType.CODE.equals(type);
		removeCssClassNameAttributeFromCodeBlock(type, attributes);
		super.beginBlock(type, attributes);
	}

	public void removeCssClassNameAttributeFromCodeBlock(@Nullable BlockType type, @Nullable Attributes attributes) {
		// Code blocks are emitted without a CSS class name attribute.
		if (BlockType.CODE.equals(type)) {
			Preconditions.checkNotNull(attributes).setCssClass(null);
		}
	}

	@Override
	public void lineBreak() {
		if (supportsLinkBreak) {
			super.lineBreak();
		} else {
			emitLineBreakUsingParagraphTags();
		}
	}

	private void emitLineBreakUsingParagraphTags() {
		// Inside an open paragraph or code block, the break closes that block and opens a new
		// paragraph. Otherwise an empty paragraph is emitted.
		if (openParagraphTag) {
			super.endBlock();
			super.beginBlock(BlockType.PARAGRAPH, new Attributes());
		} else {
			super.beginBlock(BlockType.PARAGRAPH, new Attributes());
			super.endBlock();
		}
	}

	@Override
	public void endBlock() {
		if (openParagraphTag) {
			openParagraphTag = false;
		}
		super.endBlock();
	}

	@Override
	public void endDocument() {
		super.endDocument();
		// The buffered HTML is copied only after the delegate finishes. An IOException becomes a
		// ConnectorException.
		writeHtml(stringWriter.toString());
	}

	private void writeHtml(String html) {
		try {
			this.documentWriter.write(html);
		} catch (IOException e) {
			throw new ConnectorException("Unable to write processed HTML", e);
		}
	}
}
