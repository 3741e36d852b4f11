/*
 * Wraps a single WikiText document builder and passes events on to it. Image and image-link events
 * are intercepted to add an ALT text naming the image file when the markup supplies none. Other
 * attributes of the image are kept.
 */
package com.selvovo.internal.hub.transform.text;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.text.MessageFormat;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.parser.Attributes;
import org.eclipse.mylyn.wikitext.parser.DocumentBuilder;
import org.eclipse.mylyn.wikitext.parser.ImageAttributes;
import org.eclipse.mylyn.wikitext.parser.builder.MultiplexingDocumentBuilder;

/**
 * A document builder that sets the "see attachment" ALT text on images in markup where no ALT text is specified.
 */
class ImageAltTextDocumentBuilder extends MultiplexingDocumentBuilder {

	ImageAltTextDocumentBuilder(DocumentBuilder delegate) {
		Preconditions.checkNotNull(delegate);
		// The delegate is the only builder added, so all output goes to it.
		addDocumentBuilder(delegate);
	}

	@Override
	public void image(@Nullable Attributes attributes, @Nullable String url) {
		super.image(populateAltText(attributes, url), url);
	}

	@Override
	public void imageLink(@Nullable Attributes linkAttributes, @Nullable Attributes imageAttributes,
			@Nullable String href, @Nullable String imageUrl) {
		super.imageLink(linkAttributes, populateAltText(imageAttributes, imageUrl), href, imageUrl);
	}

	private ImageAttributes populateAltText(@Nullable Attributes attributes, @Nullable String imageUrl) {
		ImageAttributes result = toImageAttributes(attributes);
		// ALT is set only when a URL is present and the ALT is null or empty; an existing ALT is
		// left unchanged.
		if ((!Strings.isNullOrEmpty(imageUrl) && Strings.isNullOrEmpty(result.getAlt()))) {
			result.setAlt(seeAttachmentMessage(Preconditions.checkNotNull(imageUrl)));
		}
		return result;
	}

	private String seeAttachmentMessage(String imageUrl) {
		// Keeps only the text after the last slash, so a/b/pic.png gives See attachment pic.png. A
		// URL without a slash is used whole, because lastIndexOf returns -1 and substring then
		// starts at 0.
		return MessageFormat.format("See attachment {0}", imageUrl.substring(imageUrl.lastIndexOf('/') + 1));
	}

	private ImageAttributes toImageAttributes(@Nullable Attributes attributes) {
		// Existing ImageAttributes are reused and changed in place. Other attributes are copied
		// field by field into a new instance, and null gives an empty one.
		if (attributes instanceof ImageAttributes) {
			return (ImageAttributes) attributes;
		}
		ImageAttributes result = new ImageAttributes();
		if (attributes != null) {
			result.setCssClass(attributes.getCssClass());
			result.setCssStyle(attributes.getCssStyle());
			result.setId(attributes.getId());
			result.setLanguage(attributes.getLanguage());
			result.setTitle(attributes.getTitle());
		}
		return result;
	}

}
