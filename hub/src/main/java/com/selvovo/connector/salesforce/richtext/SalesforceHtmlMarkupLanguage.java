/*
 * Wraps a configured MarkupLanguage and passes parsing straight to it. Document building goes
 * through a SalesforceMultiplexingDocumentBuilder, which buffers the delegate's output and copies
 * it to the caller's writer at endDocument. Subclasses override supportsLineBreak to choose how
 * line breaks are written.
 */
package com.selvovo.connector.salesforce.richtext;

import com.google.common.base.Preconditions;

import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.MarkupParser;
import org.eclipse.mylyn.wikitext.parser.markup.MarkupLanguage;

public class SalesforceHtmlMarkupLanguage extends MarkupLanguage {
	private final MarkupLanguage delegate;

	SalesforceHtmlMarkupLanguage(MarkupLanguage delegate) {
		this.delegate = delegate;
		setName(delegate.getName());
	}

	@Override
	public void processContent(@Nullable MarkupParser parser, @Nullable String markupContent, boolean asDocument) {
		delegate.processContent(parser, markupContent, asDocument);
	}

	@Override
	public DocumentBuilder createDocumentBuilder(@Nullable Writer out, boolean formatting) {
		Preconditions.checkNotNull(out, "The supplied writer should be non-null.");
		// The delegate writes into this buffer rather than into out, so the wrapping builder can
		// copy the whole result once the document ends.
		StringWriter stringWriter = new StringWriter();
		DocumentBuilder documentBuilder = delegate.createDocumentBuilder(stringWriter, formatting);

		return new SalesforceMultiplexingDocumentBuilder(documentBuilder, out, stringWriter, supportsLineBreak());
	}

	boolean supportsLineBreak() {
		return true;
	}
}
