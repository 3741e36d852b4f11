/*
 * Builds the application's single ValueTransformationRegistry, which maps pairs of value types to
 * the conversions used when copying fields between entities. A builder from the injected factory
 * starts from its defaults, then a long fluent chain registers the built-in conversions: named
 * builder methods, individual transformation classes, and two factories for transformations with
 * variable types. After the chain, every injected configurator gets the same builder to add its
 * own entries, and only then is the registry created. The bean is lazy, so this work runs on the
 * first request for the registry rather than at context startup.
 */
package com.selvovo.internal.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.transform.ValueTransformationRegistry;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilder;
import com.selvovo.hub.transform.ValueTransformationRegistryBuilderFactory;
import com.selvovo.hub.transform.ValueTransformationRegistryConfigurator;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToFormattedIdRichTextValueTransformation;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToFormattedIdStringValueTransformation;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToMultiHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToUriValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkToIdRichTextValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkToIdStringValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLinkToStringValueTransformation;
import com.selvovo.internal.hub.transform.links.HandleBasedContainerLinkToArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.HandleBasedContainerLinkToMultiArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.HandleBasedContainerLinkToMultiWebLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.HandleBasedContainerLinkToUriStringValueTransformation;
import com.selvovo.internal.hub.transform.links.HandleBasedContainerLinkToUriValueTransformation;
import com.selvovo.internal.hub.transform.links.IdBasedContainerLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToFormattedIdRichTextValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToFormattedIdStringValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToUriStringValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiContainerLinkToIdStringValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiContainerLinkToStringValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiHandleBasedContainerLinkToArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiHandleBasedContainerLinkToMultiWebLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiHandleBasedContainerLinkToUriStringValueTransformation;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.StringToMultiContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToEmailStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToFirstNameStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToLastNameStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToMultiPersonHandleAppendValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToNameStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToPersonHandleTruncatingCopyValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToEmailStringValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToFirstNameStringValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToLastNameStringValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToNameStringValueTransformation;
import com.selvovo.internal.hub.transform.text.concatenate.RichTextOrStringToStringConcatTransformBuilderFactory;
import com.selvovo.internal.hub.transform.text.path.extraction.PathExtractionTransformationBuilderFactory;

import java.util.Set;

import javax.inject.Inject;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Lazy;

/**
 * A Spring configuration class; its only bean is the registry, and everything it needs arrives
 * through the constructor.
 */
@Configuration
public class DefaultValueTransformationRegistryConfiguration {

    /**
     * Supplies a fresh registry builder; valueTransformationRegistry calls it once per registry it
     * builds.
     */
    private final ValueTransformationRegistryBuilderFactory registryBuilderFactory;
    /**
     * Extension points contributed by other beans; each one can register more transformations on
     * the shared builder before the registry is created.
     */
    private final Set<ValueTransformationRegistryConfigurator> configurators;

    /**
     * Both dependencies are required: a null factory fails at once through checkNotNull, and a
     * null configurator set fails inside ImmutableSet.copyOf.
     */
    @Inject
    public DefaultValueTransformationRegistryConfiguration(
            ValueTransformationRegistryBuilderFactory registryBuilderFactory,
            Set<ValueTransformationRegistryConfigurator> configurators) {
        super();
        this.registryBuilderFactory = Preconditions.checkNotNull(registryBuilderFactory);
        // An immutable copy, so later changes to the injected set cannot affect which
        // configurators run; elements that are equal collapse into one, and a null element makes
        // the copy throw.
        this.configurators = ImmutableSet.copyOf(configurators);
    }

    /**
     * Lazy means the registry and every transformation registered in it are set up on first use;
     * with Spring's default singleton scope it is built only once, and every caller, including the
     * Provider in DefaultEntityTransformer, shares that instance.
     */
    @Bean
    @Lazy
    public ValueTransformationRegistry valueTransformationRegistry() {
        // The chain registers conversions in three forms: named builder methods for standard pairs
        // such as strings, numbers, durations, rich text, labelled values, links and persons;
        // addTransformation, which takes a transformation class and leaves its construction to the
        // builder; and addVariableTypeTransformationBuilderFactory for factories whose source and
        // target types are not fixed in advance. Each call returns the builder, so entries
        // accumulate on one instance, and the chain runs to its end before any configurator sees
        // the builder.
        ValueTransformationRegistryBuilder builder = registryBuilderFactory.createBuilder().copyDefaults() //
                .dateToStringIso8601() //
                .stringToDateIso8601() //
                .stringToUri() //
                .uriToString() //
                .stringToDouble() //
                .doubleToString() //
                .stringToLong() //
                .longToString() //
                .longToDouble() //
                .longToDuration() //
                .stringToBoolean() //
                .booleanToString() //
                .stringToValueWithLabelByLabel() //
                .stringToMultiValueWithLabelByLabel() //
                .valueWithLabelToLabelString() //
                .stringToValueWithLabelById() //
                .valueWithLabelToIdString() //
                .valueWithLabelToBoolean() //
                .multiValueWithLabelToLabelString() //
                .booleanToValueWithLabel() //
                .personToIdString() //
                .multiPersonToIdString() //
                .richTextToTextileString() //
                .textileStringToRichText() //
                .richTextToStringLiteral() //
                .stringLiteralToRichText() //
                .doubleToDuration() //
                .doubleToDurationHours() //
                .doubleToDurationDays() //
                .doubleToLong() //
                .durationToLong() //
                .durationToDoubleHours() //
                .durationToDoubleDays() //
                .durationToStringHours() //
                .durationToStringDays() //
                .stringToDurationHours() //
                .stringToStringAppend() //
                .uriToRichText() //
                .uriToStringAppend() //
                .uriToRichTextAppend() //
                .richTextToTextileStringAppend() //
                .stringToRichTextAppend() //
                .stringsToString() //
                .appendValueWithLabelToMultiValueWithLabel() //
                .appendMultiValueWithLabel() //
                .valueWithLabelToArtifactLink() //
                .valueWithLabelToMultiArtifactLink() //
                .multiValueWithLabelToArtifactLink() //
                .multiValueWithLabelToMultiArtifactLink() //
                .artifactLinkToValueWithLabel() //
                .artifactLinkToMultiValueWithLabel() //
                .multiArtifactLinkToValueWithLabel() //
                .multiArtifactLinkToMultiValueWithLabel() //
                .multiArtifactLinkToContainerLink() //
                .multiContainerLinkToMultiArtifactLink() //
                .multiArtifactLinkToMultiContainerLink() //
                .multiContainerLinkToValueWithLabel() //
                .multiContainerLinkToMultiValueWithLabel() //
                .appendContainerLinkToMultiValueWithLabel() //
                .appendRichText() //
                .artifactLinkToUrlString() //
                .stringsToMultiValueWithLabelByLabel() //
                .addTransformation(ArtifactLinkToUriValueTransformation.class)//
                .addTransformation(MultiArtifactLinkToUriStringValueTransformation.class)//
                .addTransformation(ArtifactLinkToFormattedIdStringValueTransformation.class)//
                .addTransformation(MultiArtifactLinkToFormattedIdStringValueTransformation.class)//
                .addTransformation(ArtifactLinkToFormattedIdRichTextValueTransformation.class) //
                .addTransformation(MultiArtifactLinkToFormattedIdRichTextValueTransformation.class) //
                .addTransformation(ArtifactLinkToHandleBasedContainerLinkValueTransformation.class) //
                .addTransformation(ArtifactLinkToMultiWebLinkValueTransformation.class) //
                .addTransformation(MultiArtifactLinkToMultiWebLinkValueTransformation.class) //

                // Container link transforms
                .containerLinkToValueWithLabel()//
                .containerLinkToMultiValueWithLabel() //
                .valueWithLabelToContainerLink() //

                .multiValueWithLabelToHandleBasedContainerLink() //
                .valueWithLabelToMultiHandleBasedContainerLink() //
                .appendValueWithLabelToMultiHandleBasedContainerLink() //
                .multiValueWithLabelToMultiHandleBasedContainerLink() //
                .appendMultiValueWithLabelToMultiHandleBasedContainerLink() //
                .appendMultiContainerLinkToMultiValueWithLabel() //

                .addTransformation(ContainerLinkToIdStringValueTransformation.class) //
                .addTransformation(ContainerLinkToIdRichTextValueTransformation.class) //
                .addTransformation(MultiContainerLinkToIdStringValueTransformation.class) //

                .addTransformation(HandleBasedContainerLinkToArtifactLinkValueTransformation.class) //
                .addTransformation(HandleBasedContainerLinkToMultiArtifactLinkValueTransformation.class) //
                .addTransformation(IdBasedContainerLinkToValueWithLabelValueTransformation.class) //
                .addTransformation(HandleBasedContainerLinkToUriValueTransformation.class)//
                .addTransformation(HandleBasedContainerLinkToUriStringValueTransformation.class)//
                .addTransformation(HandleBasedContainerLinkToMultiWebLinkValueTransformation.class) //

                .addTransformation(MultiHandleBasedContainerLinkToMultiWebLinkValueTransformation.class) //
                .addTransformation(MultiHandleBasedContainerLinkToUriStringValueTransformation.class) //

                .addTransformation(StringToContainerLinkValueTransformation.class) //
                .addTransformation(StringToMultiContainerLinkValueTransformation.class) //

                .addTransformation(ContainerLinkToStringValueTransformation.class) //
                .addTransformation(MultiContainerLinkToStringValueTransformation.class) //

                .addTransformation(MultiHandleBasedContainerLinkToArtifactLinkValueTransformation.class) //
                .addTransformation(ArtifactLinkToMultiHandleBasedContainerLinkValueTransformation.class) //

                // WebLink to URI transforms
                .addTransformation(WebLinkToUriValueTransformation.class).addTransformation(
                        WebLinksToUriStringValueTransformation.class)

                .addTransformation(PersonHandleToNameStringValueTransformation.class).addTransformation(
                        PersonHandleToEmailStringValueTransformation.class).addTransformation(
                        PersonHandleToFirstNameStringValueTransformation.class).addTransformation(
                        PersonHandleToLastNameStringValueTransformation.class)//

                .addTransformation(MultiPersonHandleToNameStringValueTransformation.class) //
                .addTransformation(MultiPersonHandleToEmailStringValueTransformation.class) //
                .addTransformation(MultiPersonHandleToFirstNameStringValueTransformation.class) //
                .addTransformation(MultiPersonHandleToLastNameStringValueTransformation.class) //
                .stringToPersonHandle() //
                .addTransformation(MultiPersonHandleToPersonHandleTruncatingCopyValueTransformation.class) //
                .addTransformation(MultiPersonHandleToMultiPersonHandleAppendValueTransformation.class) //
                .copyComments() //
                .addTransformation(MultiAttachmentToMultiAttachmentValueTransformation.class) //
                .addTransformation(MultiTestStepToMultiTestStepValueTransformation.class) //

                .valueWithLabelOriginalTargetValueTransformation().addTransformation(
                        UriToMultiWebLinkValueTransformation.class).addTransformation(
                        UriToMultiWebLinkAppendValueTransformation.class).addTransformation(
                        UriToMultiWebLinkWithSummaryValueTransformation.class).addTransformation(
                        UriToMultiWebLinkWithSummaryAppendValueTransformation.class).addTransformation(
                        MultiWebLinkToMultiWebLinkAppendValueTransformation.class) //

                .addVariableTypeTransformationBuilderFactory(RichTextOrStringToStringConcatTransformBuilderFactory.class) //
                .addVariableTypeTransformationBuilderFactory(PathExtractionTransformationBuilderFactory.class);

        // Configurators run after all built-in registrations and share one builder, and this class
        // fixes no order among them. With an empty set, the registry holds only what the chain
        // above registered.
        configurators.forEach(configurator -> configurator.configure(builder));

        // Registration ends here; create turns everything added by the chain and the configurators
        // into the registry that callers receive.
        return builder.create();
    }
}
