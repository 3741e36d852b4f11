/*
 * Turns a list of artifact links into rich text in two stages. The injected string transformation
 * first joins the links' formatted ids into one string. That string is then wrapped as plain text
 * tagged with the Textile markup language and run through a rich-text copy transformation with the
 * default configuration. The copy transformation is rebuilt on each call from the injected markup
 * language provider. Null or empty input returns null without building anything.
 */
package com.selvovo.internal.hub.transform.links;

import static com.google.common.base.Preconditions.checkNotNull;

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

import java.util.List;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.eclipse.mylyn.wikitext.textile.TextileLanguage;
import org.springframework.stereotype.Component;

@Component
public class MultiArtifactLinkToFormattedIdRichTextValueTransformation
        extends AbstractValueTransformation<List<ArtifactLink>, RichText> {

    private final MultiArtifactLinkToFormattedIdStringValueTransformation delegate;
    private final MarkupLanguageProvider languageProvider;

    @Inject
    MultiArtifactLinkToFormattedIdRichTextValueTransformation(
            MultiArtifactLinkToFormattedIdStringValueTransformation delegate, MarkupLanguageProvider languageService) {
        super("artifact-links-to-formatted-id-rich-text", "Relationships to Formatted ID",
                ValueType.createMultiValueType(ArtifactLink.class), ValueType.create(RichText.class));
        this.delegate = checkNotNull(delegate);
        this.languageProvider = checkNotNull(languageService);
    }

    @Override
    public @Nullable RichText transform(ValueTransformationContext context, @Nullable List<ArtifactLink> value)
            throws ValidationException {

        // This guard keeps RichText.create from ever receiving a null string, since the delegate
        // also returns null for these inputs.
        if (value == null || value.isEmpty()) {
            return null;
        }

        // For two links this is a string such as "A-1, B-2", in list order.
        String formattedIdStrings = delegate.transform(context, value);
        // The media type pairs plain text with Textile's language name, so the copy step knows
        // which markup the source text is in.
        RichText sourceValue = RichText.create(formattedIdStrings, MediaTypes.mediaTypeForMarkupLanguage(
                MediaType.TEXT_PLAIN, new TextileLanguage().getName()));
        // A new builder and transformation are created per call. Nothing is cached between calls.
        return RichTextToRichTextCopyValueTransformation //
                .builder(languageProvider) //
                .configure(RichTextTransformationConfiguration.defaultConfiguration()) //
                .create() //
                .transform(context, sourceValue);
    }

}
