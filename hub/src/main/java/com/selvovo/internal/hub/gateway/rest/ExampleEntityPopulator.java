/*
 * Fills each supported field of a mutable entity's schema with a sample value chosen by the
 * field's type, cardinality and constraints. populateFields skips link, comment, worklog and test
 * step fields, then picks a single or multi-value example for every other field and sets it on the
 * entity. Label values come from the options provider and gain two fixed labels when the field
 * accepts new values. Dates and rich text depend on field constraints, while PersonHandle and the
 * plain scalar types come from a fixed table. A WebLink builder is needed only for multi-value
 * WebLink fields.
 */
package com.selvovo.internal.hub.gateway.rest;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.base.Preconditions.checkState;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.OptionsProvider;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldConstraints;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.constraint.DateTimeFieldConstraints;
import com.selvovo.artifacts.schema.constraint.RichTextFieldConstraints;
import com.selvovo.artifacts.schema.constraint.ValueWithLabelFieldConstraints;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.LogicalPersonHandleBuilder;
import com.selvovo.artifacts.types.MediaType;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.WebLinkBuilder;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.net.URI;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Populates example values into entities.
 * 
 */
public class ExampleEntityPopulator {

    /**
     * Keyed by exact class, so a type without its own entry gets null. The ValueWithLabel entry is
     * an Options of two labels. It is used only as extra choices for fields that accept new values
     * and is never returned directly.
     */
    private static final Map<Class<?>, Object> EXAMPLE_VALUES = ImmutableMap
            .<Class<?>, Object> builder()
            .put(String.class, "String")
            .put(ValueWithLabel.class,
                    Options.create(ValueWithLabel.create("Label"), ValueWithLabel.create("Label 2")))
            .put(Long.class, 1234L)
            .put(Double.class, 1.234)
            .put(Boolean.class, Boolean.TRUE)
            .put(URI.class, URI.create("http://example.com"))
            .put(PersonHandle.class, LogicalPersonHandleBuilder.newBuilder("userId").displayName("User Name").create())
            .put(Duration.class, Duration.create(3L, TimeUnit.HOURS)).build();

    /**
     * Fields of these types are never set by populateFields.
     */
    private static final Set<Class<?>> UNSUPPORTED_FIELD_TYPES = ImmutableSet.<Class<?>> of(ArtifactLink.class,
            Comment.class, Worklog.class, TestStep.class);

    private final OptionsProvider optionsProvider;

    /**
     * May be null. Only createWebLink needs it, and that method throws IllegalStateException when
     * asked to build a link without one.
     */
    @Nullable
    private final WebLinkBuilder webLinkBuilder;

    /**
     * Without a builder, populating an entity that has a multi-value WebLink field fails.
     */
    public ExampleEntityPopulator(OptionsProvider optionsProvider) {
        this(optionsProvider, null);
    }

    public ExampleEntityPopulator(OptionsProvider optionsProvider, @Nullable WebLinkBuilder webLinkBuilder) {
        this.optionsProvider = checkNotNull(optionsProvider);
        this.webLinkBuilder = webLinkBuilder;
    }

    public void populateFields(MutableEntity entity) {
        checkNotNull(entity);
        checkNotNull(entity.getSchema())
                .getFields()
                .stream()
                .filter(this::canPopulate)
                .forEach(field -> setAttribute(entity, field));
    }

    private <T> void setAttribute(MutableEntity entity, Field<T> field) {
        // The example may be null when no sample exists for the field, and it is still passed to
        // setAttribute.
        entity.setAttribute(field, getExampleValue(entity, field));
    }

    @Nullable
    private <T> T getExampleValue(Entity entity, Field<T> field) {
        if (field.isMultiValue()) {
            return getExampleMultiValue(entity, field);
        }
        return getExampleSingleValue(entity, field);
    }

    private boolean canPopulate(Field<?> field) {
        return UNSUPPORTED_FIELD_TYPES
                .stream()
                .noneMatch(type -> FieldPredicates.ofType(type).accept(field));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T> T getExampleMultiValue(Entity entity, Field<T> field) {
        // Multi-value fields must declare a component type. Only ValueWithLabel, PersonHandle and
        // WebLink components get values; others get null.
        Class<?> componentType = checkNotNull(field.getComponentType());
        if (componentType.equals(ValueWithLabel.class)) {
            return (T) createMultiValueWithLabel(entity, field);
        }
        if (componentType.equals(PersonHandle.class)) {
            return (T) ImmutableList.of(EXAMPLE_VALUES.get(PersonHandle.class));
        }
        if (componentType.equals(WebLink.class)) {
            return (T) ImmutableList.of(createWebLink());
        }
        return null;
    }

    private <T> List<ValueWithLabel> createMultiValueWithLabel(Entity entity, Field<T> field) {
        // Example: options [A, B, C] give [A, B], one option gives [A], and no options give an
        // empty list.
        List<ValueWithLabel> values = getValueWithLabelExampleValues(entity, field);
        // return first two values
        return values.subList(0, Math.min(values.size(), 2));
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T> T getExampleSingleValue(Entity entity, Field<T> field) {
        Class<T> type = field.getType();
        FieldConstraints constraints = field.getConstraints();
        if (type.equals(ValueWithLabel.class)) {
            // ValueWithLabel may produce more than one value
            List<ValueWithLabel> values = getValueWithLabelExampleValues(entity, field);
            // If there are no options and the field accepts no new values, the field gets null.
            if (!values.isEmpty()) {
                return (T) values.get(0);
            }
            return null;
        }
        if (type.equals(Date.class)) {
            return (T) getDateExampleValue(constraints);
        }
        if (type.equals(RichText.class)) {
            return (T) getRichTextExampleValue(constraints);
        }

        // Other types come from the table; for example, a Long field gets 1234L and a Boolean
        // field gets TRUE. Types missing from the table give null.
        return (T) EXAMPLE_VALUES.get(type);
    }

    private <T> List<ValueWithLabel> getValueWithLabelExampleValues(Entity entity, Field<T> field) {
        Options options = optionsProvider.listOptions(entity, field);
        // A LinkedHashSet keeps the provider's order and drops repeats by equals, so fixed labels
        // already offered are not added twice.
        Set<ValueWithLabel> allOptions = new LinkedHashSet<>();
        allOptions.addAll(Lists.newArrayList(options));

        // Example: provider options [Open] on a field accepting new values give [Open, Label,
        // Label 2]. A single-value field then takes Open, and a multi-value field takes [Open,
        // Label].
        if (field.getConstraints().hasConstraint(ValueWithLabelFieldConstraints.ACCEPTS_NEW_VALUE)) {
            allOptions.addAll(Lists.newArrayList((Options) EXAMPLE_VALUES.get(ValueWithLabel.class)));
        }
        return new LinkedList<>(allOptions);
    }

    private RichText getRichTextExampleValue(FieldConstraints constraints) {
        // Requires a media type range configuration on the field. checkArgument throws
        // IllegalArgumentException unless range.is(TEXT_HTML) holds.
        MediaType range = constraints.getConfiguration(RichTextFieldConstraints.MEDIA_TYPE_RANGE).getType();
        checkArgument(range.is(MediaType.TEXT_HTML));
        return RichText.create("text with <em>HTML</em> tags", range);
    }

    private Date getDateExampleValue(FieldConstraints constraints) {
        // Only a configured precision of DAYS selects the first fixed instant. A missing precision
        // or any other unit gets the second.
        if (constraints.hasConstraint(DateTimeFieldConstraints.PRECISION)) {
            if (constraints.getConfiguration(DateTimeFieldConstraints.PRECISION).getPrecision() == TimeUnit.DAYS) {
                return new Date(1002499200000l);
            }
        }
        return new Date(1002565234000l);
    }

    private WebLink createWebLink() {
        checkState(webLinkBuilder != null, "Must provide a WebLink builder to populate WebLink fields");
        // Starts from newEmptyBuilder for each link, then sets a fixed label and location.
        WebLinkBuilder builder = webLinkBuilder.newEmptyBuilder();
        builder.setLabel("Label");
        builder.setLocation(URI.create("http://example.com"));
        return builder.create();
    }

}
