/*
 * Wraps a URI in an HTML anchor whose target and visible text are both the URI string, then runs
 * it through an unconfigured rich-text copy transformation to get the result. It is a Spring
 * component whose markup provider is injected and must not be null.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import java.net.URI;
import java.text.MessageFormat;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
public class UriToRichTextValueTransformation extends AbstractValueTransformation<URI, RichText> {
	private static final String ID = "uri-to-rich-text";
	private static final String LABEL = "URI to Rich Text";
	/**
	 * Both placeholders receive the same text, for example a URI "a/b" becomes <a
	 * href="a/b">a/b</a>.
	 */
	private static final String LINK_TEMPLATE = "<a href=\"{0}\">{1}</a>";

	final private MarkupLanguageProvider languageProvider;

	@Inject
	public UriToRichTextValueTransformation(MarkupLanguageProvider languageService) {
		super(ID, LABEL, ValueType.create(URI.class), ValueType.create(RichText.class));
		this.languageProvider = Preconditions.checkNotNull(languageService);
	}

	@Override
	public @Nullable RichText transform(ValueTransformationContext context, @Nullable URI value)
			throws ValidationException {
		if (value == null) {
			return null;
		}

		// Only the pattern is parsed by MessageFormat; the URI text is inserted as given.
		String stringLink = MessageFormat.format(LINK_TEMPLATE, value.toString(), value.toString());
		RichText richTextLink = RichText.create(stringLink, MediaType.TEXT_HTML);
		// Built on every call with no configuration, so the copy step always runs with its default
		// settings.
		ValueTransformation<RichText, RichText> richTextCopy = RichTextToRichTextCopyValueTransformation
				.builder(languageProvider).create();

		return richTextCopy.transform(context, richTextLink);
	}

}
