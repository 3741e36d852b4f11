/*
 * Turns a container link into rich text that holds the container's ID. The ID string comes from
 * the injected ContainerLinkToIdStringValueTransformation and is wrapped as plain-text rich text
 * tagged with the Textile language name. That rich text then goes through a
 * RichTextToRichTextCopyValueTransformation built from the markup language provider and the
 * default configuration. The caller's context reaches only this last copy step.
 */
package com.selvovo.internal.hub.transform.links;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.MediaTypes;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.text.MarkupLanguageProvider;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextCopyValueTransformation;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;
import org.springframework.stereotype.Component;

@Component
public class ContainerLinkToIdRichTextValueTransformation extends AbstractValueTransformation<ContainerLink, RichText> {

	/**
	 * Supplies the raw ID string that becomes the rich text body.
	 */
	private final ContainerLinkToIdStringValueTransformation delegate;

	/**
	 * Used only to build the copy transformation on each call.
	 */
	private final MarkupLanguageProvider languageProvider;

	@Inject
	ContainerLinkToIdRichTextValueTransformation(ContainerLinkToIdStringValueTransformation delegate,
			MarkupLanguageProvider languageService) {
		super("container-link-to-id-rich-text", //$NON-NLS-1$
				"Container to ID", //$NON-NLS-1$
				ValueType.create(ContainerLink.class), ValueType.create(RichText.class));
		this.delegate = delegate;
		this.languageProvider = languageService;
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable ContainerLink value)
			throws ValidationException {
		// A null link gives null, and neither the delegate nor the provider is called.
		if (value == null) {
			return null;
		}

		// The delegate gets a fresh empty context instead of the caller's, so the ID lookup cannot
		// depend on the caller's source or target.
		String idString = delegate.transform(ValueTransformationContext.create(), value);
		// The media type joins TEXT_PLAIN with the Textile language name, and a new
		// TextileLanguage is created on each call only to read that name.
		RichText idRichText = RichText.create(idString,
				MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, new TextileLanguage().getName()));

		// A new copy transformation with the default configuration is built on every call, and the
		// caller's context is applied here.
		return RichTextToRichTextCopyValueTransformation.builder(languageProvider)
				.configure(RichTextTransformationConfiguration.defaultConfiguration()).create()
				.transform(context, idRichText);
	}

}
