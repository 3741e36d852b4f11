/*
 * Turns rich text into a Textile string and then passes that string through a string append
 * transformation. Both inner transformations are created in the constructor. The Textile step uses
 * the configuration for its source markup language, while the append step takes no arguments. The
 * configuration and provider are kept only so copy() can rebuild through builder().
 */
package com.selvovo.internal.hub.transform.text;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.hub.transform.AbstractValueTransformation;
import com.selvovo.hub.transform.RichTextTransformationConfiguration;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.ValueTransformationBuilder;
import com.selvovo.hub.transform.context.ValueTransformationContext;
import com.selvovo.hub.type.ValueType;

import org.eclipse.jdt.annotation.Nullable;

public class RichTextToTextileStringAppendTransformation extends AbstractValueTransformation<RichText, String> {
	
	private static final String LABEL = "Append (String)";
	private static final String ID = "rich-text-to-formatted-string-and-string-to-string-append";
	/**
	 * Source and target types are shared by the constructor and the builder.
	 */
	private static final ValueType<RichText> sourceType = ValueType
			.create(RichText.class);
	private static final ValueType<String> targetType = ValueType.create(String.class);

	/**
	 * Does the markup conversion to Textile; the append step then works only on its string output.
	 */
	private final RichTextToTextileStringValueTransformation richTextToTextileStringTransformation;
	private final StringToStringAppendValueTransformation stringAppendValueTransformation;
	/**
	 * Kept only for copy(); transform reads nothing from it directly.
	 */
	private final RichTextTransformationConfiguration configuration;
	private final MarkupLanguageProvider languageService;
	
	public static ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> builder(
			MarkupLanguageProvider markupLanguageProvider) {
		
		return new RichTextValueTransformationBuilder<RichText, String>(
				ID, LABEL, sourceType, targetType, markupLanguageProvider) {
			@Override
			protected ValueTransformation<RichText, String> createTransformation(
					RichTextTransformationConfiguration configuration) {
				// Each configured build constructs both inner transformations again from the
				// chosen configuration.
				return new RichTextToTextileStringAppendTransformation(configuration,
						markupLanguageProvider);
			}
			
			@Override
			protected ValueTransformationBuilder<RichTextTransformationConfiguration, RichText, String> newUnconfiguredBuilder() {
				return RichTextToTextileStringAppendTransformation.builder(this.markupLanguageProvider);
			}
		};

	}
	
	RichTextToTextileStringAppendTransformation(RichTextTransformationConfiguration configuration, MarkupLanguageProvider markupLanguageProvider) {
		super(ID, LABEL, sourceType,  targetType);
		this.richTextToTextileStringTransformation = new RichTextToTextileStringValueTransformation(markupLanguageProvider, configuration);
		this.stringAppendValueTransformation = new StringToStringAppendValueTransformation();
		this.configuration = configuration;
		this.languageService = markupLanguageProvider;
	}

	@Override
	@Nullable
	public String transform(ValueTransformationContext context, @Nullable RichText value)
			throws ValidationException {
		
		
		// A null value gives a null Textile string, which is still handed to the append step.
		String textileString = richTextToTextileStringTransformation.transform(context, value);
		return stringAppendValueTransformation.transform(context, textileString);
	}

	@Override
	public ValueTransformationBuilder<?, RichText, String> copy() {
		// Rebuilding from the stored configuration gives a copy with the same source markup
		// setting.
		return builder(this.languageService).configure(this.configuration);
	}

}
