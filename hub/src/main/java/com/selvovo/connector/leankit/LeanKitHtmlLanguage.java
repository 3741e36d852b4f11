package com.selvovo.connector.leankit;

import java.io.Writer;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.html.HtmlLanguage;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.BlockType;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder.SpanType;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;

/**
 * LeanKit uses HTML, so that is the most straightforward content language. Content is delegated to a Mylyn
 * {@link HtmlLanguage} restricted to the block and span types supported here.
 * <p>
 * Before delegating to {@link HtmlLanguage#processContent(MarkupParser, String, boolean)}, the content is parsed with
 * the more tolerant Jsoup parser, which copes with tags that are left open throughout a paragraph (or document).
 * </p>
 * <p>
 * LeanKit styles underline with CSS instead of a native <code>&lt;U&gt;</code> tag. Any CSS underline tags are
 * converted to HTML 4 underline tags.
 * </p>
 */
public class LeanKitHtmlLanguage extends MarkupLanguage {

	/**
	 * \p{Zs} matches Unicode space separators, including no-break space, not just ASCII spaces.
	 */
	private static final Pattern PATTERN_LEADING_WHITESPACES = Pattern.compile("^\\p{Zs}+");
	private static final Pattern PATTERN_TRAILING_WHITESPACES = Pattern.compile("\\p{Zs}+$");

	private final MarkupLanguage delegate;

	protected LeanKitHtmlLanguage(String name) {
		// Empty document prefix and suffix keep output a fragment; block and span types not listed
		// here are not supported by the delegate.
		delegate = HtmlLanguage.builder().name(name).document("", "").add(BlockType.PARAGRAPH).add(BlockType.NUMERIC_LIST)
				.add(BlockType.BULLETED_LIST).add(SpanType.BOLD).add(SpanType.EMPHASIS).add(SpanType.UNDERLINED).add(SpanType.LINK)
				.add(SpanType.SPAN).create();
		setName(delegate.getName());
	}

	@Override
	public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
		return delegate.createDocumentBuilder(out, formatting);
	}

	@Override
	public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {
		// Jsoup closes unbalanced tags before the stricter delegate parses the result.
		Document document = Jsoup.parse(markupContent);

		// Order matters: underline wrapping must run before duplicate removal, which then
		// collapses nested u tags it produced.
		convertCssUnderlineTagsToHtml4(document);
		removeDuplicateUnderlineTags(document);
		handleWhitespaces(document);

		delegate.processContent(parser, document.toString(), asDocument);
	}

	/**
	 * Convert CSS underline tags to HTML 4.0 {@code <u>} tags.
	 */
	private void convertCssUnderlineTagsToHtml4(Document document) {
		// any tag that has a CSS style attribute w/ a string like "text-decoration: underline"
		String cssUnderlineTagPattern = ".*text-decoration:.*underline.*";
		String html4UnderlineTag = "<u></u>";

		// Each styled element is wrapped in u and "underline" is removed from its style, so the
		// element is not underlined twice; other text-decoration values stay.
		document.select(MessageFormat.format("[style~={0}]", cssUnderlineTagPattern)).wrap(html4UnderlineTag)
				.forEach((e) -> e.attr("style", e.attr("style").replace("underline", "")));
	}

	/**
	 * Removes nested underline tags, e.g. {@code <u><u></u></u>} becomes {@code <u></u>}.
	 */
	private void removeDuplicateUnderlineTags(Document document) {
		// An inner u with any u ancestor is unwrapped, keeping its children, so the outermost u
		// alone remains.
		document.getElementsByTag("u").forEach((element) -> element.parents().forEach((parent) -> {
			if (parent.tag().equals(element.tag())) {
				element.unwrap();
			}
		}));
	}

	/**
	 * Unwraps editor placeholder elements ({@code data-mce-bogus}) and trims leading and trailing whitespace of each
	 * paragraph.
	 */
	private void handleWhitespaces(Document document) {
		// Placeholder elements are unwrapped before trimming so their text counts as paragraph
		// content.
		document.select("[data-mce-bogus]").forEach((element) -> element.unwrap());
		document.select("p").forEach((element) -> {
			final Element firstChild = getInnermostElement(element, true);
			trimWhitespacesByPattern(firstChild, true);

			final Element lastChild = getInnermostElement(element, false);
			trimWhitespacesByPattern(lastChild, false);
		});
	}

	/**
	 * Follows the first or last child down to a leaf element; text nodes are not children, so this
	 * can stop above where the text lies.
	 */
	private Element getInnermostElement(Element element, boolean first) {
		if (element.children().isEmpty()) {
			return element;
		}

		final Element child = first ? element.child(0) : element.child(element.children().size() - 1);
		return getInnermostElement(child, first);
	}

	private void trimWhitespacesByPattern(Element element, boolean first) {
		if (element.hasText()) {
			// Only the first or last text node is trimmed; the element's other content stays.
			final int index = first ? 0 : element.textNodes().size() - 1;
			final Pattern pattern = first ? PATTERN_LEADING_WHITESPACES : PATTERN_TRAILING_WHITESPACES;
			final TextNode textNode = element.textNodes().get(index);
			textNode.text(pattern.matcher(textNode.text()).replaceAll(""));
		}
	}

}
