// Stand-in for org.eclipse.mylyn.wikitext.html.HtmlLanguage (wikitext HTML language add-on, not served by any
// registry): parses HTML with the wikitext core HtmlParser and writes it with HtmlDocumentBuilder, restricted to
// the subset configured through HtmlLanguageBuilder (no subset: all of HTML).
package org.eclipse.mylyn.wikitext.html;

import java.io.IOException;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.Set;

import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.HtmlParser;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.builder.HtmlDocumentHandler;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.eclipse.mylyn.wikitext.util.XmlStreamWriter;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HtmlLanguage extends MarkupLanguage {
	private Subset subset;
	private String documentPrefix;
	private String documentSuffix;
	private boolean parseCleansHtml = true;

	public HtmlLanguage() {
		setName("HTML");
	}

	HtmlLanguage(Set<DocumentBuilder.BlockType> blockTypes, Set<DocumentBuilder.SpanType> spanTypes,
			Set<Integer> headingLevels, Map<DocumentBuilder.SpanType, String> spanSubstitutions,
			boolean supportsImages, String documentPrefix, String documentSuffix) {
		this();
		this.subset = new Subset(blockTypes, spanTypes, headingLevels, spanSubstitutions, supportsImages);
		this.documentPrefix = documentPrefix;
		this.documentSuffix = documentSuffix;
	}

	public static HtmlLanguageBuilder builder() {
		return new HtmlLanguageBuilder();
	}

	public boolean isParseCleansHtml() {
		return parseCleansHtml;
	}

	public void setParseCleansHtml(boolean parseCleansHtml) {
		this.parseCleansHtml = parseCleansHtml;
	}

	@Override
	public void processContent(MarkupParser parser, String markupContent, boolean asDocument) {
		HtmlParser htmlParser = parseCleansHtml ? HtmlParser.instanceWithHtmlCleanupRules() : HtmlParser.instance();
		DocumentBuilder builder = subset == null ? parser.getBuilder() : new SubsetBuilder(parser.getBuilder(), subset);
		try {
			htmlParser.parse(new InputSource(new StringReader(markupContent)), builder, asDocument);
		} catch (IOException | SAXException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	@Override
	public DocumentBuilder createDocumentBuilder(Writer out, boolean formatting) {
		HtmlDocumentBuilder builder = new HtmlDocumentBuilder(out, formatting);
		if (documentPrefix != null || documentSuffix != null) {
			builder.setEmitAsDocument(true);
			builder.setDocumentHandler(new HtmlDocumentHandler() {
				@Override
				public void beginDocument(HtmlDocumentBuilder documentBuilder, XmlStreamWriter writer) {
					writer.writeLiteral(documentPrefix == null ? "" : documentPrefix);
				}

				@Override
				public void endDocument(HtmlDocumentBuilder documentBuilder, XmlStreamWriter writer) {
					writer.writeLiteral(documentSuffix == null ? "" : documentSuffix);
				}
			});
		}
		if (subset == null) {
			return builder;
		}
		subset.spanSubstitutions.forEach(builder::setElementNameOfSpanType);
		return new SubsetBuilder(builder, subset);
	}

	@Override
	public HtmlLanguage clone() {
		HtmlLanguage copy = (HtmlLanguage) super.clone();
		copy.subset = subset;
		copy.documentPrefix = documentPrefix;
		copy.documentSuffix = documentSuffix;
		copy.parseCleansHtml = parseCleansHtml;
		return copy;
	}

	private static final class Subset {
		final Set<DocumentBuilder.BlockType> blockTypes;
		final Set<DocumentBuilder.SpanType> spanTypes;
		final Set<Integer> headingLevels;
		final Map<DocumentBuilder.SpanType, String> spanSubstitutions;
		final boolean supportsImages;

		Subset(Set<DocumentBuilder.BlockType> blockTypes, Set<DocumentBuilder.SpanType> spanTypes,
				Set<Integer> headingLevels, Map<DocumentBuilder.SpanType, String> spanSubstitutions,
				boolean supportsImages) {
			this.blockTypes = blockTypes;
			this.spanTypes = spanTypes;
			this.headingLevels = headingLevels;
			this.spanSubstitutions = spanSubstitutions;
			this.supportsImages = supportsImages;
		}
	}

	/**
	 * Passes on only the allowed elements; the text of the others is kept. Disallowed headings become paragraphs
	 * when paragraphs are allowed.
	 */
	private static final class SubsetBuilder extends DocumentBuilder {
		private final DocumentBuilder delegate;
		private final Subset subset;
		private final Deque<Boolean> blocks = new ArrayDeque<>();
		private final Deque<DocumentBuilder.BlockType> currentBlocks = new ArrayDeque<>();
		private final Deque<Boolean> spans = new ArrayDeque<>();
		private int headingState;

		SubsetBuilder(DocumentBuilder delegate, Subset subset) {
			this.delegate = delegate;
			this.subset = subset;
		}

		@Override
		public void beginDocument() {
			delegate.beginDocument();
		}

		@Override
		public void endDocument() {
			delegate.endDocument();
		}

		@Override
		public void flush() {
			delegate.flush();
		}

		@Override
		public void beginBlock(DocumentBuilder.BlockType type, Attributes attributes) {
			boolean allowed = subset.blockTypes.contains(type);
			blocks.push(allowed);
			if (!allowed) {
				currentBlocks.push(type);
			}
			if (allowed) {
				delegate.beginBlock(type, attributes);
			}
		}

		@Override
		public void endBlock() {
			if (blocks.pop()) {
				delegate.endBlock();
			} else if (breaksLine(currentBlocks.pop())) {
				delegate.lineBreak();
			}
		}

		/** Dropped list and table containers end no line; their items, rows and other blocks do. */
		private static boolean breaksLine(DocumentBuilder.BlockType type) {
			switch (type) {
			case BULLETED_LIST:
			case NUMERIC_LIST:
			case DEFINITION_LIST:
			case TABLE:
			case TABLE_CELL_HEADER:
			case TABLE_CELL_NORMAL:
				return false;
			default:
				return true;
			}
		}

		@Override
		public void beginSpan(DocumentBuilder.SpanType type, Attributes attributes) {
			boolean allowed = subset.spanTypes.contains(type);
			spans.push(allowed);
			if (allowed) {
				delegate.beginSpan(type, attributes);
			}
		}

		@Override
		public void endSpan() {
			if (spans.pop()) {
				delegate.endSpan();
			}
		}

		@Override
		public void beginHeading(int level, Attributes attributes) {
			if (subset.headingLevels.contains(level)) {
				headingState = 1;
				delegate.beginHeading(level, attributes);
			} else if (subset.blockTypes.contains(DocumentBuilder.BlockType.PARAGRAPH)) {
				headingState = 2;
				delegate.beginBlock(DocumentBuilder.BlockType.PARAGRAPH, attributes);
			} else {
				headingState = 0;
			}
		}

		@Override
		public void endHeading() {
			if (headingState == 1) {
				delegate.endHeading();
			} else if (headingState == 2) {
				delegate.endBlock();
			} else {
				delegate.lineBreak();
			}
			headingState = 0;
		}

		@Override
		public void characters(String text) {
			delegate.characters(text);
		}

		@Override
		public void charactersUnescaped(String literal) {
			delegate.charactersUnescaped(literal);
		}

		@Override
		public void entityReference(String entity) {
			delegate.entityReference(entity);
		}

		@Override
		public void image(Attributes attributes, String url) {
			if (subset.supportsImages) {
				delegate.image(attributes, url);
			}
		}

		@Override
		public void link(Attributes attributes, String hrefOrHashName, String text) {
			if (subset.spanTypes.contains(DocumentBuilder.SpanType.LINK)) {
				delegate.link(attributes, hrefOrHashName, text);
			} else if (text != null) {
				delegate.characters(text);
			}
		}

		@Override
		public void imageLink(Attributes linkAttributes, Attributes imageAttributes, String href, String imageUrl) {
			if (!subset.supportsImages) {
				return;
			}
			if (subset.spanTypes.contains(DocumentBuilder.SpanType.LINK)) {
				delegate.imageLink(linkAttributes, imageAttributes, href, imageUrl);
			} else {
				delegate.image(imageAttributes, imageUrl);
			}
		}

		@Override
		public void acronym(String text, String definition) {
			delegate.acronym(text, definition);
		}

		@Override
		public void lineBreak() {
			delegate.lineBreak();
		}

		@Override
		public void horizontalRule() {
			delegate.horizontalRule();
		}
	}
}
