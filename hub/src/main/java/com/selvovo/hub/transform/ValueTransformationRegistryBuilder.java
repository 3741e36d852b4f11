/*
 * Assembles, through chained calls, the value transformations that a ValueTransformationRegistry
 * will hold, each keyed by its id. Each registration method looks up its transformation, builder
 * or collaborator with getInstance. That method first searches the transformation and builder
 * objects given to the constructor for an exact class match, and otherwise asks the Spring
 * ApplicationContext for a bean. Every registration goes through the two add overloads, which
 * reject a non-null configuration and any id already used by a builder or a variable-type factory,
 * then store the result of copy() in insertion order. create() passes both maps to the registry.
 */
package com.selvovo.hub.transform;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.hub.repository.artifact.ArtifactHandleWithSummaryProvider;
import com.selvovo.hub.repository.artifact.ArtifactProvider;
import com.selvovo.hub.repository.artifact.ArtifactServiceLocator;
import com.selvovo.hub.richtext.RichTextJoiner;
import com.selvovo.hub.type.ValueType;
import com.selvovo.internal.hub.transform.BooleanToStringValueTransformation;
import com.selvovo.internal.hub.transform.BooleanToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.CompositeValueTransformation;
import com.selvovo.internal.hub.transform.DateTimeValueTransformation;
import com.selvovo.internal.hub.transform.MultiCopyValueTransformation;
import com.selvovo.internal.hub.transform.MultiValueWithLabelToLabelStringValueTransformation;
import com.selvovo.internal.hub.transform.MultiValueWithLabelToMultiLabelStringValueTransformation;
import com.selvovo.internal.hub.transform.MultiWebLinkToMultiWebLinkValueTransformation;
import com.selvovo.internal.hub.transform.SingleToMultiValueTransformation;
import com.selvovo.internal.hub.transform.UriToStringValueTransformation;
import com.selvovo.internal.hub.transform.ValueWithLabelOriginalTargetValueTransformation;
import com.selvovo.internal.hub.transform.comments.CommentContentTransformer;
import com.selvovo.internal.hub.transform.comments.MultiCommentToMultiCommentValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationToDoubleDaysValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationToDoubleHoursValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationToLongValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationToStringDaysValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationToStringHoursValueTransformation;
import com.selvovo.internal.hub.transform.duration.DurationValueTransformation;
import com.selvovo.internal.hub.transform.links.ArtifactLinkToUriValueTransformation;
import com.selvovo.internal.hub.transform.links.ContainerLookupService;
import com.selvovo.internal.hub.transform.links.FilteringArtifactLinkValueTransformationFactory;
import com.selvovo.internal.hub.transform.links.FilteringHandleBasedContainerLinkValueTransformationFactory;
import com.selvovo.internal.hub.transform.links.FilteringMultiArtifactLinkValueTransformationFactory;
import com.selvovo.internal.hub.transform.links.FilteringMultiHandleBasedContainerLinkValueTransformationFactory;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToArtifactLinkCopyValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiArtifactLinkToMultiHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiContainerLinkToContainerLinkCopyValueTransformation;
import com.selvovo.internal.hub.transform.links.MultiContainerLinkToMultiArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.links.StringToContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.number.DoubleToDurationDaysValueTransformation;
import com.selvovo.internal.hub.transform.number.DoubleToDurationHoursValueTransformation;
import com.selvovo.internal.hub.transform.number.DoubleToLongValueTransformation;
import com.selvovo.internal.hub.transform.number.DoubleToStringValueTransformation;
import com.selvovo.internal.hub.transform.number.FloatToDoubleValueTransformation;
import com.selvovo.internal.hub.transform.number.IntegerToLongValueTransformation;
import com.selvovo.internal.hub.transform.number.LongToDoubleValueTransformation;
import com.selvovo.internal.hub.transform.number.LongToDurationValueTransformation;
import com.selvovo.internal.hub.transform.number.LongToStringValueTransformation;
import com.selvovo.internal.hub.transform.options.ArtifactByLabelSearcher;
import com.selvovo.internal.hub.transform.options.ArtifactLinkToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.ArtifactLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.HandleBasedContainerLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiArtifactLinkToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiArtifactLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiHandleBasedContainerLinkToValueWithLabelValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToMultiArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToMultiHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToMultiValueWithLabelAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToMultiValueWithLabelCopyValueTransformation;
import com.selvovo.internal.hub.transform.options.MultiValueWithLabelToValueWithLabelCopyValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueMappingValueFormatter;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToBooleanValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToIdStringValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToLabelStringValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiArtifactLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiValueWithLabelAppendValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToMultiValueWithLabelCopyValueTransformation;
import com.selvovo.internal.hub.transform.options.ValueWithLabelToValueWithLabelCopyValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToIdStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToMultiIdStringValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToMultiPersonHandleCopyValueTransformation;
import com.selvovo.internal.hub.transform.person.MultiPersonHandleToPersonHandleCopyValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToIdStringValueTransformation;
import com.selvovo.internal.hub.transform.person.PersonHandleToPersonHandleCopyValueTransformation;
import com.selvovo.internal.hub.transform.text.DateToStringIso8601ValueTransformation;
import com.selvovo.internal.hub.transform.text.HtmlStringToRichTextValueTransformation;
import com.selvovo.internal.hub.transform.text.MarkupLanguageProvider;
import com.selvovo.internal.hub.transform.text.MultiStringToMultiPersonHandleByIdOrEmailAddressValueTransformation;
import com.selvovo.internal.hub.transform.text.MultiStringToMultiValueWithLabelByLabelValueTransformation;
import com.selvovo.internal.hub.transform.text.MultiStringToStringValueTransformation;
import com.selvovo.internal.hub.transform.text.RichTextStringLiteralToRichTextTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToHtmlStringValueTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextAppendTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextCopyValueTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToRichTextStringLiteralTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToTextileStringAppendTransformation;
import com.selvovo.internal.hub.transform.text.RichTextToTextileStringValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToBooleanValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToDateIso8601ValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToDoubleValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToLongValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToMultiValueWithLabelByLabelValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToPersonHandleByIdOrEmailAddressValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToRichTextAppendValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToStringAppendValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToUriValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToValueWithLabelByIdInvalidValuesAsNullValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToValueWithLabelByIdValueTransformation;
import com.selvovo.internal.hub.transform.text.StringToValueWithLabelByLabelValueTransformation;
import com.selvovo.internal.hub.transform.text.TextileStringToRichTextValueTransformation;
import com.selvovo.internal.hub.transform.text.UriToRichTextValueTransformation;
import com.selvovo.internal.hub.transform.throttling.LongToThrottlingSettingsValueTransformation;
import com.selvovo.internal.hub.transform.throttling.ThrottlingSettingsToLongValueTransformation;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ApplicationContext;

/**
 * Builder for {@link ValueTransformationRegistry}
 */
public class ValueTransformationRegistryBuilder {
	/**
	 * Registered transformation builders, keyed by id.
	 */
	private final LinkedHashMap<String, ValueTransformationBuilder<?, ?, ?>> transformationBuilders;
	/**
	 * Variable-type builder factories keyed by their getId(). This map shares one id namespace
	 * with transformationBuilders, because checkTransformationIdentityUnique checks both maps.
	 * Unlike builders, each factory object is stored as found, without calling copy().
	 */
	private final LinkedHashMap<String, VariableTypeValueTransformationBuilderFactory<?>> variableTypeBuilderFactories;

	/**
	 * Consulted by getInstance whenever instances holds no object of the exact requested class. A
	 * missing or ambiguous bean surfaces as IllegalStateException from the registration call that
	 * needed it.
	 */
	private final ApplicationContext context;
	/**
	 * Union of the transformations and builders given to the constructor. findInstance searches it
	 * by exact runtime class before the context is asked. The element type is a wildcard because
	 * the set mixes both kinds.
	 */
	private final Set<?> instances;

	/**
	 * Builds the registry from the builders and variable-type factories registered so far. Nothing
	 * here validates them again; all checks already ran in add and
	 * addVariableTypeTransformationBuilderFactory.
	 */
	public ValueTransformationRegistry create() {
		return new ValueTransformationRegistry(transformationBuilders, variableTypeBuilderFactories);
	}

	/**
	 * Registers the standard set in a fixed order: same-type copies for scalar, link, label and
	 * person types, the single/multi conversions between them, then float-to-double and
	 * integer-to-long. If one of these ids is already present (from a second call, or from
	 * registering one of them individually first), it throws IllegalArgumentException there.
	 * Entries stored earlier in the chain stay registered.
	 */
	public ValueTransformationRegistryBuilder copyDefaults() {
		// Each step returns this, which is what lets the calls chain; the order only affects the
		// iteration order of the LinkedHashMap that create and getTransformationBuilders see.
		copyBoolean().copyDateTime().copyDouble().copyDuration().copyLong().copyRichText().copyString().copyUri()
				.copyArtifactLink().copyArtifactLinks().copyArtifactLinkToArtifactLinks()
				.copyArtifactLinksToArtifactLink().copyContainerLink().copyContainerLinks()
				.copyContainerLinkToContainerLinks().copyContainerLinksToContainerLink().copyWebLinks()
				.copyValueWithLabel().copyMultiValueWithLabel().copyPersonHandle().copyMultiPersonHandle()
				.personHandleToMultiPersonHandle().multiPersonHandleToPersonHandle()
				.valueWithLabelToMultiValueWithLabel().multiValueWithLabelToValueWithLabel().floatToDouble()
				.integerToLong();
		return this;
	}

	/**
	 * Goes through addTransformation, so copy() is applied to the found instance there and once
	 * more inside add before anything is stored.
	 */
	public ValueTransformationRegistryBuilder integerToLong() {
		return addTransformation(IntegerToLongValueTransformation.class);
	}

	/**
	 * The same class is also looked up as the first stage of the composites in doubleToDuration
	 * and doubleToThrottlingSettings. Those methods register only the composite under its own
	 * explicit id, not this transformation.
	 */
	public ValueTransformationRegistryBuilder doubleToLong() {
		return add(getTransformation(DoubleToLongValueTransformation.class));
	}

	/**
	 * Registers a composite under the explicit id "double-to-duration-milliseconds", built from
	 * the double-to-long stage followed by the long-to-duration stage. The two stages are fetched
	 * here but not registered on their own.
	 */
	public ValueTransformationRegistryBuilder doubleToDuration() {
		return add(new CompositeValueTransformation("double-to-duration-milliseconds",
				"Double to Duration (Milliseconds)", getTransformation(DoubleToLongValueTransformation.class),
				getTransformation(LongToDurationValueTransformation.class)));
	}

	/**
	 * Uses the dedicated hours conversion bean directly. stringToDurationHours reuses this same
	 * class as the second stage of its composite.
	 */
	public ValueTransformationRegistryBuilder doubleToDurationHours() {
		return add(getTransformation(DoubleToDurationHoursValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder doubleToDurationDays() {
		return add(getTransformation(DoubleToDurationDaysValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder floatToDouble() {
		return add(getTransformation(FloatToDoubleValueTransformation.class));
	}

	/**
	 * Duration conversions are beans resolved by class; a missing bean fails this call with
	 * IllegalStateException before anything is stored.
	 */
	public ValueTransformationRegistryBuilder durationToLong() {
		return add(getTransformation(DurationToLongValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder durationToDoubleHours() {
		return add(getTransformation(DurationToDoubleHoursValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder durationToDoubleDays() {
		return add(getTransformation(DurationToDoubleDaysValueTransformation.class));
	}

	/**
	 * A composite given only a display name, pairing the string-to-double stage with the
	 * double-to-duration-hours stage. Its id comes from CompositeValueTransformation's
	 * two-argument constructor, not from this call, and must still not collide with an id already
	 * registered.
	 */
	public ValueTransformationRegistryBuilder stringToDurationHours() {
		return add(new CompositeValueTransformation("String to Duration (Hours)",
				getTransformation(StringToDoubleValueTransformation.class),
				getTransformation(DoubleToDurationHoursValueTransformation.class)));
	}

	public ValueTransformationRegistryBuilder durationToStringHours() {
		return add(getTransformation(DurationToStringHoursValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder durationToStringDays() {
		return add(getTransformation(DurationToStringDaysValueTransformation.class));
	}

	/**
	 * Duration copying uses the DurationValueTransformation bean instead of copyTransformation.
	 * copyTransformation would build a new CopyValueTransformation from ValueType.create.
	 */
	public ValueTransformationRegistryBuilder copyDuration() {
		return add(getTransformation(DurationValueTransformation.class));
	}

	/**
	 * copyTransformation builds a fresh CopyValueTransformation for the class each time, so no
	 * bean lookup happens and the context needs no definition for it.
	 */
	public ValueTransformationRegistryBuilder copyUri() {
		return copyTransformation(URI.class);
	}

	public ValueTransformationRegistryBuilder copyDouble() {
		return copyTransformation(Double.class);
	}

	public ValueTransformationRegistryBuilder copyBoolean() {
		return copyTransformation(Boolean.class);
	}

	public ValueTransformationRegistryBuilder copyLong() {
		return copyTransformation(Long.class);
	}

	public ValueTransformationRegistryBuilder copyString() {
		return copyTransformation(String.class);
	}

	/**
	 * Registers two entries built from one CopyValueTransformation: the plain copy, and a
	 * filtering variant that FilteringArtifactLinkValueTransformationFactory creates from it. Both
	 * pass the uniqueness check, so the variant's id must differ from the plain copy's. Otherwise
	 * the second add throws after the first entry is already stored.
	 */
	public ValueTransformationRegistryBuilder copyArtifactLink() {
		CopyValueTransformation<ArtifactLink> copyTransformation = createCopyTransformation(ArtifactLink.class);
		add(copyTransformation);
		add(getInstance(FilteringArtifactLinkValueTransformationFactory.class).create(copyTransformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyArtifactLinks() {

		// Same two-entry pattern for lists of artifact links: a MultiCopyValueTransformation over
		// ValueType.createMultiValueType, plus the variant from the multi-link filtering factory.
		MultiCopyValueTransformation<ArtifactLink> copyTransformation = createMultiValueCopyTransformation(ArtifactLink.class);
		add(copyTransformation);
		add(getInstance(FilteringMultiArtifactLinkValueTransformationFactory.class).create(copyTransformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyArtifactLinkToArtifactLinks() {
		// Wraps a single-link copy in SingleToMultiValueTransformation under id
		// "copy-artifactlink-to-multi-artifactlink". The declared result type is a List, which is
		// why the multi-link filtering factory builds the second entry.
		ValueTransformation<ArtifactLink, List<ArtifactLink>> transformation = new SingleToMultiValueTransformation<>(
				"copy-artifactlink-to-multi-artifactlink", "Copy", new CopyValueTransformation<ArtifactLink>(
						ValueType.create(ArtifactLink.class)));
		add(transformation);
		add(getInstance(FilteringMultiArtifactLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder multiArtifactLinkToContainerLink() {
		// The output side is a single container link, so the single-value container filtering
		// factory wraps it. Registration follows the same plain-then-filtered order as the copy
		// methods.
		MultiArtifactLinkToHandleBasedContainerLinkValueTransformation transformation = getInstance(MultiArtifactLinkToHandleBasedContainerLinkValueTransformation.class);
		add(transformation);
		add(getInstance(FilteringHandleBasedContainerLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder multiContainerLinkToMultiArtifactLink() {
		// Output is a list of artifact links, so the multi-link filtering factory produces the
		// filtered entry.
		MultiContainerLinkToMultiArtifactLinkValueTransformation transformation = getInstance(MultiContainerLinkToMultiArtifactLinkValueTransformation.class);
		add(transformation);
		add(getInstance(FilteringMultiArtifactLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder multiArtifactLinkToMultiContainerLink() {
		// The list-to-list container case pairs with the multi container filtering factory.
		MultiArtifactLinkToMultiHandleBasedContainerLinkValueTransformation transformation = getInstance(MultiArtifactLinkToMultiHandleBasedContainerLinkValueTransformation.class);
		add(transformation);
		add(getInstance(FilteringMultiHandleBasedContainerLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyArtifactLinksToArtifactLink() {
		// Copies from a list of artifact links to one link. The filtered variant comes from the
		// single-link factory because the target side is single-valued.
		MultiArtifactLinkToArtifactLinkCopyValueTransformation transformation = getInstance(MultiArtifactLinkToArtifactLinkCopyValueTransformation.class);
		add(transformation);
		add(getInstance(FilteringArtifactLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyWebLinks() {
		addTransformation(MultiWebLinkToMultiWebLinkValueTransformation.class);
		return this;
	}

	public ValueTransformationRegistryBuilder artifactLinkToUrlString() {
		// A composite named "Relationship to URL String": the artifact-link-to-URI stage, then the
		// URI-to-string stage, fetched but not registered separately.
		return add(new CompositeValueTransformation("Relationship to URL String",
				getTransformation(ArtifactLinkToUriValueTransformation.class),
				getTransformation(UriToStringValueTransformation.class)));
	}

	public ValueTransformationRegistryBuilder copyContainerLink() {
		// Container-link counterpart of copyArtifactLink: a plain copy plus the variant from the
		// single-value container filtering factory, registered in that order.
		CopyValueTransformation<ContainerLink> copyTransformation = createCopyTransformation(ContainerLink.class);
		add(copyTransformation);
		add(getInstance(FilteringHandleBasedContainerLinkValueTransformationFactory.class).create(copyTransformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyContainerLinks() {
		MultiCopyValueTransformation<ContainerLink> copyTransformation = createMultiValueCopyTransformation(ContainerLink.class);
		add(copyTransformation);
		add(getInstance(FilteringMultiHandleBasedContainerLinkValueTransformationFactory.class)
				.create(copyTransformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyContainerLinkToContainerLinks() {
		// Container-link counterpart of copyArtifactLinkToArtifactLinks, using id
		// "copy-containerlink-to-multi-containerlink" and the multi container filtering factory.
		ValueTransformation<ContainerLink, List<ContainerLink>> transformation = new SingleToMultiValueTransformation<>(
				"copy-containerlink-to-multi-containerlink", "Copy", new CopyValueTransformation<ContainerLink>(
						ValueType.create(ContainerLink.class)));
		add(transformation);
		add(getInstance(FilteringMultiHandleBasedContainerLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyContainerLinksToContainerLink() {
		// A list of container links copied to one link, with the filtered variant from the
		// single-value container factory.
		MultiContainerLinkToContainerLinkCopyValueTransformation transformation = getInstance(MultiContainerLinkToContainerLinkCopyValueTransformation.class);
		add(transformation);
		add(getInstance(FilteringHandleBasedContainerLinkValueTransformationFactory.class).create(transformation));
		return this;
	}

	public ValueTransformationRegistryBuilder copyValueWithLabel() {
		// Label values are registered as builders from static builder(...) factories that receive
		// the ValueMappingValueFormatter, not as looked-up instances. add requires each returned
		// builder to have a null configuration.
		return add(ValueWithLabelToValueWithLabelCopyValueTransformation.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder copyMultiValueWithLabel() {
		return add(MultiValueWithLabelToMultiValueWithLabelCopyValueTransformation
				.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder copyPersonHandle() {
		return add(getTransformation(PersonHandleToPersonHandleCopyValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder copyMultiPersonHandle() {
		return add(getTransformation(MultiPersonHandleToMultiPersonHandleCopyValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder personHandleToMultiPersonHandle() {
		// Wraps the person-handle copy bean in SingleToMultiValueTransformation with id
		// "person-to-multi-person". That is the same class copyPersonHandle registers, but here
		// only the wrapper is added.
		return add(new SingleToMultiValueTransformation("person-to-multi-person", "Copy",
				getTransformation(PersonHandleToPersonHandleCopyValueTransformation.class)));
	}

	public ValueTransformationRegistryBuilder multiPersonHandleToPersonHandle() {
		// The multi-to-single person copy is a bean of its own, unlike the opposite direction,
		// which is assembled from the single copy.
		return add(getTransformation(MultiPersonHandleToPersonHandleCopyValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToLabelString() {
		return add(getTransformation(ValueWithLabelToLabelStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToMultiValueWithLabel() {
		// Single-to-multi label copy comes from its own builder factory, not from a
		// SingleToMultiValueTransformation wrapper as the link and person versions do.
		return add(ValueWithLabelToMultiValueWithLabelCopyValueTransformation
				.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToValueWithLabel() {
		return add(MultiValueWithLabelToValueWithLabelCopyValueTransformation
				.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder appendValueWithLabelToMultiValueWithLabel() {
		// The append variants are separate builders with their own ids, so they can be registered
		// next to the plain copies without an id clash, provided those ids differ.
		return add(ValueWithLabelToMultiValueWithLabelAppendValueTransformation
				.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder appendMultiValueWithLabel() {
		return add(MultiValueWithLabelToMultiValueWithLabelAppendValueTransformation
				.builder(getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToLabelString() {
		return add(getTransformation(MultiValueWithLabelToLabelStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToLabelStrings() {
		return add(getTransformation(MultiValueWithLabelToMultiLabelStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToValueWithLabelByLabel() {
		// Label lookups from strings, by label or by id, are plain beans resolved by class.
		return add(getTransformation(StringToValueWithLabelByLabelValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToMultiValueWithLabelByLabel() {
		return add(getTransformation(StringToMultiValueWithLabelByLabelValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringsToMultiValueWithLabelByLabel() {
		return add(getTransformation(MultiStringToMultiValueWithLabelByLabelValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToIdString() {
		return add(getTransformation(ValueWithLabelToIdStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToValueWithLabelById() {
		return add(getTransformation(StringToValueWithLabelByIdValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToValueWithLabelByIdInvalidValuesAsNull() {
		// A separate bean from stringToValueWithLabelById, registered under its own id, so both
		// can be present at once if their ids differ.
		return add(getTransformation(StringToValueWithLabelByIdInvalidValuesAsNullValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToBoolean() {
		return add(getTransformation(ValueWithLabelToBooleanValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder booleanToValueWithLabel() {
		return add(getTransformation(BooleanToValueWithLabelValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder personToIdString() {
		return add(getTransformation(PersonHandleToIdStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder multiPersonToIdString() {
		return add(getTransformation(MultiPersonHandleToIdStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder multiPersonToMultiIdString() {
		return add(getTransformation(MultiPersonHandleToMultiIdStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder uriToString() {
		return add(getTransformation(UriToStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToUri() {
		return add(getTransformation(StringToUriValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder doubleToString() {
		return add(getTransformation(DoubleToStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToDouble() {
		return add(getTransformation(StringToDoubleValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder longToString() {
		return add(getTransformation(LongToStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder longToDouble() {
		return add(getTransformation(LongToDoubleValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder longToDuration() {
		return add(getTransformation(LongToDurationValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToLong() {
		return add(getTransformation(StringToLongValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder booleanToString() {
		return add(getTransformation(BooleanToStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToBoolean() {
		return add(getTransformation(StringToBooleanValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder copyDateTime() {
		return add(getTransformation(DateTimeValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder copyRichText() {
		// Rich-text builders take the MarkupLanguageProvider bean, resolved anew on each call
		// through getInstance.
		return add(RichTextToRichTextCopyValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder appendRichText() {
		// Also needs a RichTextJoiner bean; if it is missing, this call fails with
		// IllegalStateException before add runs.
		return add(RichTextToRichTextAppendTransformation.builder(getMarkupLanguageProvider(),
				getInstance(RichTextJoiner.class)));
	}

	public ValueTransformationRegistryBuilder stringToDateIso8601() {
		return add(getTransformation(StringToDateIso8601ValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder dateToStringIso8601() {
		return add(getTransformation(DateToStringIso8601ValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder richTextToTextileString() {
		// The textile and HTML conversions in both directions all build from the markup provider
		// and register the returned builder directly.
		return add(RichTextToTextileStringValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder textileStringToRichText() {
		return add(TextileStringToRichTextValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder richTextToHtmlString() {
		return add(RichTextToHtmlStringValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder htmlStringToRichText() {
		return add(HtmlStringToRichTextValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder richTextToStringLiteral() {
		// The string-literal conversions, by contrast, are plain beans looked up by class.
		return add(getTransformation(RichTextToRichTextStringLiteralTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringLiteralToRichText() {
		return add(getTransformation(RichTextStringLiteralToRichTextTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToPersonHandle() {
		// Person-handle resolution from strings is a bean; the multi version below is a separate
		// class under its own id.
		return add(getTransformation(StringToPersonHandleByIdOrEmailAddressValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringsToMultiPersonHandle() {
		return add(getTransformation(MultiStringToMultiPersonHandleByIdOrEmailAddressValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringToStringAppend() {
		return add(getTransformation(StringToStringAppendValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder uriToStringAppend() {
		// A composite named "Append": the URI-to-string stage, then the string append stage.
		return add(new CompositeValueTransformation("Append",
				getTransformation(UriToStringValueTransformation.class),
				getTransformation(StringToStringAppendValueTransformation.class)));
	}

	public ValueTransformationRegistryBuilder richTextToTextileStringAppend() {
		return add(RichTextToTextileStringAppendTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder uriToRichTextAppend() {
		// The composite "Append (Rich Text)" fetches RichTextToRichTextAppendTransformation as an
		// instance, from the pre-supplied set or the context. appendRichText instead builds its
		// own builder from the provider and joiner.
		return add(new CompositeValueTransformation("Append (Rich Text)",
				getTransformation(UriToRichTextValueTransformation.class),
				getTransformation(RichTextToRichTextAppendTransformation.class)));
	}

	public ValueTransformationRegistryBuilder stringToRichTextAppend() {
		// Builds from the markup provider, unlike stringToStringAppend, which is a looked-up bean.
		return add(StringToRichTextAppendValueTransformation.builder(getMarkupLanguageProvider()));
	}

	public ValueTransformationRegistryBuilder uriToRichText() {
		return add(getTransformation(UriToRichTextValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder stringsToString() {
		return add(getTransformation(MultiStringToStringValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToArtifactLink() {
		// Label-to-artifact-link builders need three collaborators: the artifact summary provider,
		// the value formatter and ArtifactByLabelSearcher. Each one is resolved afresh through
		// getInstance.
		return add(ValueWithLabelToArtifactLinkValueTransformation.builder(getArtifactHandleWithSummaryProvider(),
				getValueMappingValueFormatter(), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToMultiArtifactLink() {
		return add(ValueWithLabelToMultiArtifactLinkValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(),
						getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToArtifactLink() {
		return add(MultiValueWithLabelToArtifactLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToMultiArtifactLink() {
		return add(MultiValueWithLabelToMultiArtifactLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder artifactLinkToValueWithLabel() {
		// The reverse direction, from link to label, replaces the label searcher with
		// ArtifactProvider.
		return add(ArtifactLinkToValueWithLabelValueTransformation.builder(getArtifactHandleWithSummaryProvider(),
				getValueMappingValueFormatter(), getArtifactProvider()));
	}

	public ValueTransformationRegistryBuilder artifactLinkToMultiValueWithLabel() {
		return add(ArtifactLinkToMultiValueWithLabelValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getArtifactProvider()));
	}

	public ValueTransformationRegistryBuilder multiArtifactLinkToValueWithLabel() {
		return add(MultiArtifactLinkToValueWithLabelValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getArtifactProvider()));
	}

	public ValueTransformationRegistryBuilder containerLinkToValueWithLabel() {
		// Container-link-to-label builders need only the summary provider and the formatter.
		return add(HandleBasedContainerLinkToValueWithLabelValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder containerLinkToMultiValueWithLabel() {
		return add(HandleBasedContainerLinkToMultiValueWithLabelValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder appendContainerLinkToMultiValueWithLabel() {
		// The append form takes the same two collaborators and must have an id distinct from
		// containerLinkToMultiValueWithLabel's.
		return add(HandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToContainerLink() {
		// Label-to-container-link builders take five arguments, among them a
		// StringToContainerLinkValueTransformation instance that getInstance resolves like the
		// services. This method and the five that follow share that argument list.
		return add(ValueWithLabelToHandleBasedContainerLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder valueWithLabelToMultiHandleBasedContainerLink() {
		return add(ValueWithLabelToMultiHandleBasedContainerLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder appendValueWithLabelToMultiHandleBasedContainerLink() {
		return add(ValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToHandleBasedContainerLink() {
		return add(MultiValueWithLabelToHandleBasedContainerLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder multiValueWithLabelToMultiHandleBasedContainerLink() {
		return add(MultiValueWithLabelToMultiHandleBasedContainerLinkValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder appendMultiValueWithLabelToMultiHandleBasedContainerLink() {
		return add(MultiValueWithLabelToMultiHandleBasedContainerLinkAppendValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getContainerLookupService(),
				getInstance(StringToContainerLinkValueTransformation.class), getArtifactByLabelSearcher()));
	}

	public ValueTransformationRegistryBuilder multiArtifactLinkToMultiValueWithLabel() {
		// Same collaborators as artifactLinkToValueWithLabel, with a list of links as input.
		return add(MultiArtifactLinkToMultiValueWithLabelValueTransformation.builder(
				getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter(), getArtifactProvider()));
	}

	public ValueTransformationRegistryBuilder multiContainerLinkToValueWithLabel() {
		return add(MultiHandleBasedContainerLinkToValueWithLabelValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder multiContainerLinkToMultiValueWithLabel() {
		return add(MultiHandleBasedContainerLinkToMultiValueWithLabelValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder appendMultiContainerLinkToMultiValueWithLabel() {
		return add(MultiHandleBasedContainerLinkToMultiValueWithLabelAppendValueTransformation
				.builder(getArtifactHandleWithSummaryProvider(), getValueMappingValueFormatter()));
	}

	public ValueTransformationRegistryBuilder valueWithLabelOriginalTargetValueTransformation() {
		// Constructed directly with new, so it needs neither the pre-supplied set nor the Spring
		// context.
		return add(new ValueWithLabelOriginalTargetValueTransformation());
	}

	public ValueTransformationRegistryBuilder copyComments() {
		// ArtifactServiceLocator is passed as a supplier, so its getInstance lookup runs only when
		// the supplier is invoked. A missing bean then fails at that later point, not while the
		// registry is built. EntityTransformer and CommentContentTransformer are resolved
		// immediately.
		return add(MultiCommentToMultiCommentValueTransformation.builder(getInstance(EntityTransformer.class),
				() -> getInstance(ArtifactServiceLocator.class), getInstance(CommentContentTransformer.class)));
	}
	
	public ValueTransformationRegistryBuilder throttlingSettingsToLong() {
		// Throttling settings convert to and from long as beans. doubleToThrottlingSettings reuses
		// the long-to-settings class as its second stage.
		return add(getTransformation(ThrottlingSettingsToLongValueTransformation.class));
	}
	
	public ValueTransformationRegistryBuilder longToThrottlingSettings() {
		return add(getTransformation(LongToThrottlingSettingsValueTransformation.class));
	}

	public ValueTransformationRegistryBuilder doubleToThrottlingSettings() {
		// A composite with id "double-to-throtting-settings" and display name "Copy": the
		// double-to-long stage, then the long-to-settings stage.
		return add(new CompositeValueTransformation("double-to-throtting-settings", "Copy",
				getTransformation(DoubleToLongValueTransformation.class),
				getTransformation(LongToThrottlingSettingsValueTransformation.class)));
	}

	/**
	 * None of these private getters caches its result. Each call scans instances and, if nothing
	 * matches, queries the context again.
	 */
	private ArtifactHandleWithSummaryProvider getArtifactHandleWithSummaryProvider() {
		return getInstance(ArtifactHandleWithSummaryProvider.class);
	}

	private ValueMappingValueFormatter getValueMappingValueFormatter() {
		return getInstance(ValueMappingValueFormatter.class);
	}

	private ContainerLookupService getContainerLookupService() {
		return getInstance(ContainerLookupService.class);
	}

	private MarkupLanguageProvider getMarkupLanguageProvider() {
		return getInstance(MarkupLanguageProvider.class);
	}

	private ArtifactProvider getArtifactProvider() {
		return getInstance(ArtifactProvider.class);
	}

	private ArtifactByLabelSearcher getArtifactByLabelSearcher() {
		return getInstance(ArtifactByLabelSearcher.class);
	}

	/**
	 * Shared by the scalar copy methods: creates a new CopyValueTransformation for the given class
	 * and registers it through add.
	 */
	private <V> ValueTransformationRegistryBuilder copyTransformation(Class<V> type) {
		return add(createCopyTransformation(type));
	}

	private void checkTransformationIdentityUnique(String id) {
		// Ids form one namespace across both maps, so a builder and a variable-type factory cannot
		// share an id. A clash throws IllegalArgumentException quoting the id, before anything is
		// stored.
		if (transformationBuilders.containsKey(id) || variableTypeBuilderFactories.containsKey(id)) {
			throw new IllegalArgumentException(MessageFormat.format("Transformation id \"{0}\" is not unique", id));
		}
	}

	public ValueTransformationRegistryBuilder addTransformation(
			Class<? extends ValueTransformation<?, ?>> valueTransformationClass) {
		// A null class fails fast with NullPointerException from Preconditions. Otherwise the
		// found instance's copy() result is what goes to add.
		Preconditions.checkNotNull(valueTransformationClass, "Must provide a valueTransformationClass");
		return add(getInstance(valueTransformationClass).copy());
	}

	public ValueTransformationRegistryBuilder addTransformationBuilder(
			Class<? extends ValueTransformationBuilder<?, ?, ?>> valueTransformationBuilderClass) {
		// The builder found for the class must be unconfigured, since add rejects any non-null
		// configuration with IllegalArgumentException.
		Preconditions.checkNotNull(valueTransformationBuilderClass, "Must provide a valueTransformationBuilderClass");
		return add(getInstance(valueTransformationBuilderClass));
	}

	public ValueTransformationRegistryBuilder addVariableTypeTransformationBuilderFactory(
		@NonNull Class<? extends VariableTypeValueTransformationBuilderFactory<?>> variableTypeValueTransformationBuilderClass) {
		VariableTypeValueTransformationBuilderFactory<?> factory = getInstance(variableTypeValueTransformationBuilderClass);
		checkTransformationIdentityUnique(factory.getId());
		variableTypeBuilderFactories.put(factory.getId(), factory);
		return this;
	}

	ValueTransformationRegistryBuilder add(ValueTransformation<?, ?> valueTransformation) {
		// Passes the result of valueTransformation.copy() on to add. The configuration and id
		// checks therefore apply to what copy() returns, not to the argument.
		Preconditions.checkNotNull(valueTransformation, "Must provide a valueTransformation");
		return add(valueTransformation.copy());
	}

	ValueTransformationRegistryBuilder add(ValueTransformationBuilder<?, ?, ?> builder) {
		Preconditions.checkNotNull(builder, "Must provide a builder");
		// Checks run in order: non-null builder, null configuration, unique id. Only when all
		// three pass is builder.copy() stored under builder.getId(). A repeated id never replaces
		// an entry; it throws instead.
		Preconditions.checkArgument(builder.getConfiguration() == null, "builder must have a null configuration");
		checkTransformationIdentityUnique(builder.getId());
		transformationBuilders.put(builder.getId(), builder.copy());
		return this;
	}

	List<ValueTransformationBuilder<?, ?, ?>> getTransformationBuilders() {
		// Returns an immutable snapshot in registration order. Builders added after this call do
		// not appear in a list already returned.
		return ImmutableList.copyOf(transformationBuilders.values());
	}

	@SuppressWarnings("unchecked")
	private <A, B> ValueTransformation<A, B> getTransformation(Class<? extends ValueTransformation<A, B>> transformationClass) {
		return getInstance(transformationClass);
	}

	/**
	 * An object in instances whose runtime class equals typeClass exactly wins. Otherwise
	 * context.getBean(typeClass) supplies one. NoSuchBeanDefinitionException, including Spring's
	 * no-unique-bean case that extends it, is rethrown as IllegalStateException with the cause
	 * kept, for example "Cannot instantiate ArtifactProvider: " followed by Spring's message.
	 */
	private <T> T getInstance(Class<? extends T> typeClass) {
		try {
			Optional<T> o = findInstance(typeClass);
			return o.isPresent() ? o.get() : context.getBean(typeClass);
		} catch (NoSuchBeanDefinitionException e) {
			throw new IllegalStateException(MessageFormat.format("Cannot instantiate {0}: {1}",
					typeClass.getSimpleName(), e.getMessage()), e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> Optional<T> findInstance(Class<? extends T> typeClass) {
		// Matching uses getClass() ==, so an instance of a subclass of typeClass is not matched
		// here and the lookup falls through to the context. If several objects share the class,
		// which one findFirst returns depends on the set's iteration order. The unchecked cast
		// holds because a returned element has exactly the class typeClass.
		return (Optional<T>) instances.stream().filter(v -> v.getClass() == typeClass).findFirst();
	}

	private <V> CopyValueTransformation<V> createCopyTransformation(Class<V> type) {
		// Uses ValueType.create for a single value; the multi variant below uses
		// ValueType.createMultiValueType for a list of the same class.
		return new CopyValueTransformation<V>(ValueType.create(type));
	}

	private <V> MultiCopyValueTransformation<V> createMultiValueCopyTransformation(Class<V> type) {
		return new MultiCopyValueTransformation<V>(ValueType.createMultiValueType(type));
	}

	/**
	 * Both maps start empty. The two sets are merged into one new set, so an object present in
	 * both appears once. A null set fails with NullPointerException when Collection::stream is
	 * applied to it.
	 */
	ValueTransformationRegistryBuilder(ApplicationContext context,
			Set<ValueTransformationBuilder<?, ?, ?>> valueTransformationBuilders,
			Set<ValueTransformation<?, ?>> valueTransformations) {
		this.transformationBuilders = new LinkedHashMap<>();
		this.variableTypeBuilderFactories = new LinkedHashMap<>();
		this.context = context;
		this.instances = Stream.of(valueTransformations, valueTransformationBuilders).flatMap(Collection::stream)
				.collect(Collectors.toSet());
	}
}
