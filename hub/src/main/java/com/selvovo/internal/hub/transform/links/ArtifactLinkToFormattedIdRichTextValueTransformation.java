/*
 * Builds a rich-text version of a linked artifact's formatted ID. It gets the ID as a plain string
 * from the injected string transformation. It wraps that string as RichText with a plain-text
 * media type tagged with the Textile language. It then runs the result through a rich-text copy
 * transformation built from the markup language provider and the default configuration. The
 * caller's context is passed only to that final copy step.
 */
package com.selvovo.internal.hub.transform.links;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.ArtifactLink;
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
public class ArtifactLinkToFormattedIdRichTextValueTransformation extends
		AbstractValueTransformation<ArtifactLink, RichText> {
	private final ArtifactLinkToFormattedIdStringValueTransformation delegate;
	private final MarkupLanguageProvider languageProvider;

	@Inject
	ArtifactLinkToFormattedIdRichTextValueTransformation(
			ArtifactLinkToFormattedIdStringValueTransformation delegate, MarkupLanguageProvider languageService) {
		super("artifact-link-to-formatted-id-rich-text", "Relationship to Formatted ID",
				ValueType.create(ArtifactLink.class), ValueType.create(RichText.class));
		this.delegate = Preconditions.checkNotNull(delegate);
		this.languageProvider = Preconditions.checkNotNull(languageService);
	}

	@Override
	@Nullable
	public RichText transform(ValueTransformationContext context, @Nullable ArtifactLink value)
			throws ValidationException {
		if (value == null) {
			return null;
		}
		// The delegate gets an empty context because its transform reads only the link's target.
		String formattedIdString = delegate.transform(ValueTransformationContext.create(), value);

		// A TextileLanguage is created here only to supply its name to the media type.
		RichText sourceValue = RichText.create(formattedIdString,
				MediaTypes.mediaTypeForMarkupLanguage(MediaType.TEXT_PLAIN, new TextileLanguage().getName()));

		// A new copy transformation is built on every call, from the injected provider and the
		// default rich-text configuration.
		return RichTextToRichTextCopyValueTransformation
				.builder(languageProvider)
				.configure(RichTextTransformationConfiguration.defaultConfiguration())
				.create()
				.transform(context, sourceValue);
	}
}
