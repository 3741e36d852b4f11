/*
 * Translates filter predicate trees between the service model and the REST model, in both
 * directions. The public methods accept single predicates, Optionals or lists, and each one passes
 * its input to convertToRest or convertToService. Those two methods choose a per-kind helper with
 * instanceof checks and throw IllegalArgumentException for any kind they do not recognise. And and
 * Or nodes call back into the list methods, so a whole tree converts depth-first. Going out, field
 * descriptors are handed to the injected FieldDescriptorConverter and absent values become null.
 * Coming in, descriptors are rebuilt here with a ValueType fixed by the predicate kind, and
 * required parts are checked through WebServicePreconditions.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.hub.fielddescriptor.FieldDescriptor;
import com.selvovo.hub.integration.filter.AndArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.ArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.BooleanFilterPredicate;
import com.selvovo.hub.integration.filter.DateFilterPredicate;
import com.selvovo.hub.integration.filter.DoubleFilterPredicate;
import com.selvovo.hub.integration.filter.DurationFilterPredicate;
import com.selvovo.hub.integration.filter.LongFilterPredicate;
import com.selvovo.hub.integration.filter.MultiValueWithLabelFilterPredicate;
import com.selvovo.hub.integration.filter.NumberFilterPredicate;
import com.selvovo.hub.integration.filter.OrArtifactFilterPredicate;
import com.selvovo.hub.integration.filter.StringFilterPredicate;
import com.selvovo.hub.integration.filter.ValueWithLabelFilterPredicate;
import com.selvovo.hub.type.ValueType;
import com.selvovo.services.rest.model.RestAndArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestBooleanFilterPredicate;
import com.selvovo.services.rest.model.RestDateFilterPredicate;
import com.selvovo.services.rest.model.RestDoubleFilterPredicate;
import com.selvovo.services.rest.model.RestDurationFilterPredicate;
import com.selvovo.services.rest.model.RestFieldDescriptor;
import com.selvovo.services.rest.model.RestLongFilterPredicate;
import com.selvovo.services.rest.model.RestMultiValueWithLabelFilterPredicate;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.RestOrArtifactFilterPredicate;
import com.selvovo.services.rest.model.RestStringFilterPredicate;
import com.selvovo.services.rest.model.RestValueWithLabelFilterPredicate;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

/**
 * Holds no mutable state of its own; its only collaborator is the descriptor converter used on the
 * outbound path.
 */
@Component
public class ArtifactFilterPredicateConverter {

    /**
     * Used only when converting service predicates to REST; the REST-to-service direction builds
     * descriptors itself in convertFieldDescriptor.
     */
    private final FieldDescriptorConverter fieldDescriptorConverter;

    @Inject
    ArtifactFilterPredicateConverter(FieldDescriptorConverter fieldDescriptorConverter) {
        this.fieldDescriptorConverter = fieldDescriptorConverter;
    }

    /**
     * Converts the elements in order, so the result has the same length as the input. One
     * unsupported element aborts the whole list with IllegalArgumentException, and a null element
     * fails with NullPointerException when convertToRest calls getClass on it.
     */
    public List<RestArtifactFilterPredicate> convertListToRest(List<ArtifactFilterPredicate> serviceList) {
        return serviceList.stream().map(this::convertToRest).collect(Collectors.toList());
    }

    /**
     * Also used by the And and Or helpers, so nested groups are converted depth-first through this
     * method.
     */
    public List<ArtifactFilterPredicate> convertListToService(List<RestArtifactFilterPredicate> restList) {
        return restList.stream().map(this::convertToService).collect(Collectors.toList());
    }

    /**
     * An empty Optional becomes null rather than an empty REST object, which matches the nullable
     * REST side.
     */
    public @Nullable RestArtifactFilterPredicate convert(Optional<ArtifactFilterPredicate> artifactFilterPredicate) {
        return artifactFilterPredicate.map(this::convertToRest).orElse(null);
    }

    /**
     * Does no null handling: a null argument passes every instanceof check and then fails with
     * NullPointerException at getClass.
     */
    public RestArtifactFilterPredicate convert(ArtifactFilterPredicate artifactFilterPredicate) {
        return convertToRest(artifactFilterPredicate);
    }

    /**
     * A null REST predicate becomes Optional.empty. Any validation failure inside the tree is
     * thrown as-is and is not turned into an empty result.
     */
    public Optional<ArtifactFilterPredicate> convert(@Nullable RestArtifactFilterPredicate artifactFilterPredicate) {
        return Optional.ofNullable(artifactFilterPredicate).map(this::convertToService);
    }

    /**
     * Dispatches on runtime type, and the first matching check wins. Each helper is overloaded on
     * its parameter type. Because predicate has static type ArtifactFilterPredicate here, Java
     * picks the service-to-REST overload. For example, convertDatePredicate(predicate) resolves to
     * the RestArtifactFilterPredicate-returning version.
     */
    private RestArtifactFilterPredicate convertToRest(ArtifactFilterPredicate predicate) {
        if (predicate instanceof AndArtifactFilterPredicate) {
            return convertAndPredicate(predicate);
        }
        if (predicate instanceof OrArtifactFilterPredicate) {
            return convertOrPredicate(predicate);
        }
        if (predicate instanceof BooleanFilterPredicate) {
            return convertBooleanPredicate(predicate);
        }
        if (predicate instanceof ValueWithLabelFilterPredicate) {
            return convertValueWithLabelPredicate(predicate);
        }
        if (predicate instanceof MultiValueWithLabelFilterPredicate) {
            return convertMultiValueWithLabelPredicate(predicate);
        }
        if (predicate instanceof DateFilterPredicate) {
            return convertDatePredicate(predicate);
        }
        if (predicate instanceof StringFilterPredicate) {
            return convertStringPredicate(predicate);
        }
        if (predicate instanceof DurationFilterPredicate) {
            return convertDurationPredicate(predicate);
        }
        if (predicate instanceof DoubleFilterPredicate) {
            return convertDoublePredicate(predicate);
        }
        if (predicate instanceof LongFilterPredicate) {
            return convertLongPredicate(predicate);
        }
        throw new IllegalArgumentException(MessageFormat.format("Can not convert {0}", predicate.getClass().getName()));
    }

    /**
     * Mirrors convertToRest. The static type RestArtifactFilterPredicate makes each call resolve
     * to the REST-to-service overload. An unrecognised REST subclass is reported by its class
     * name.
     */
    private ArtifactFilterPredicate convertToService(RestArtifactFilterPredicate artifactFilterPredicate) {
        if (artifactFilterPredicate instanceof RestAndArtifactFilterPredicate) {
            return convertAndPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestOrArtifactFilterPredicate) {
            return convertOrPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestBooleanFilterPredicate) {
            return convertBooleanPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestValueWithLabelFilterPredicate) {
            return convertValueWithLabelPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestMultiValueWithLabelFilterPredicate) {
            return convertMultiValueWithLabelPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestDateFilterPredicate) {
            return convertDatePredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestStringFilterPredicate) {
            return convertStringPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestDurationFilterPredicate) {
            return convertDurationPredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestDoubleFilterPredicate) {
            return convertDoublePredicate(artifactFilterPredicate);
        }
        if (artifactFilterPredicate instanceof RestLongFilterPredicate) {
            return convertLongPredicate(artifactFilterPredicate);
        }
        throw new IllegalArgumentException(MessageFormat.format("Can not convert {0}", artifactFilterPredicate
                .getClass().getName()));
    }

    /**
     * Children go through convertListToRest, so the tree shape is kept. For example, And(Bool,
     * Or(String, Long)) becomes RestAnd(RestBool, RestOr(RestString, RestLong)).
     */
    private RestArtifactFilterPredicate convertAndPredicate(ArtifactFilterPredicate predicate) {
        AndArtifactFilterPredicate andPredicate = (AndArtifactFilterPredicate) predicate;
        RestAndArtifactFilterPredicate restPredicate = new RestAndArtifactFilterPredicate();
        List<RestArtifactFilterPredicate> predicates = convertListToRest(andPredicate.getPredicates());
        restPredicate.setPredicates(predicates);
        return restPredicate;
    }

    private RestArtifactFilterPredicate convertOrPredicate(ArtifactFilterPredicate predicate) {
        OrArtifactFilterPredicate orPredicate = (OrArtifactFilterPredicate) predicate;
        RestOrArtifactFilterPredicate restPredicate = new RestOrArtifactFilterPredicate();
        List<RestArtifactFilterPredicate> predicates = convertListToRest(orPredicate.getPredicates());
        restPredicate.setPredicates(predicates);
        return restPredicate;
    }

    private RestArtifactFilterPredicate convertBooleanPredicate(ArtifactFilterPredicate predicate) {
        // Class.cast behaves like the plain casts used elsewhere and throws ClassCastException on
        // a mismatch, which dispatch has already ruled out.
        BooleanFilterPredicate booleanPredicate = BooleanFilterPredicate.class.cast(predicate);
        RestFieldDescriptor field = fieldDescriptorConverter.toRestModelFieldDescriptor(booleanPredicate
                .getFieldDescriptor());
        // Boolean predicates carry no value, only a field and an operator.
        return new RestBooleanFilterPredicate(field, booleanPredicate.getOperator());
    }

    /**
     * Checks the operator before the field, so a request missing both reports the operator message
     * first.
     */
    private ArtifactFilterPredicate convertBooleanPredicate(RestArtifactFilterPredicate predicate) {
        RestBooleanFilterPredicate booleanPredicate = RestBooleanFilterPredicate.class.cast(predicate);
        BooleanFilterPredicate.Operator operator = validateOperator(booleanPredicate.getOperator());
        // The value type comes from the predicate kind, not from the request. A client therefore
        // cannot attach a boolean predicate to a field with a different declared type.
        FieldDescriptor<Boolean> field = convertFieldDescriptor(booleanPredicate.getField(),
                ValueType.create(Boolean.class));
        return ArtifactFilterPredicate.createBooleanPredicate(field, operator);
    }

    /**
     * The value may be absent; convertValueWithLabel then leaves the REST value null instead of
     * failing.
     */
    private RestArtifactFilterPredicate convertValueWithLabelPredicate(ArtifactFilterPredicate predicate) {
        ValueWithLabelFilterPredicate valuePredicate = (ValueWithLabelFilterPredicate) predicate;
        RestValueWithLabelFilterPredicate restPredicate = new RestValueWithLabelFilterPredicate();
        restPredicate.setValue(convertValueWithLabel(valuePredicate.getValue()));
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(valuePredicate
                .getFieldDescriptor()));
        restPredicate.setOperator(valuePredicate.getOperator());
        return restPredicate;
    }

    /**
     * The multi-value predicate carries a single option as its value, mapped exactly as in the
     * single-value case.
     */
    private RestArtifactFilterPredicate convertMultiValueWithLabelPredicate(ArtifactFilterPredicate predicate) {
        MultiValueWithLabelFilterPredicate multiValuePredicate = (MultiValueWithLabelFilterPredicate) predicate;
        RestMultiValueWithLabelFilterPredicate restPredicate = new RestMultiValueWithLabelFilterPredicate();
        restPredicate.setValue(convertValueWithLabel(multiValuePredicate.getValue()));
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(multiValuePredicate
                .getFieldDescriptor()));
        restPredicate.setOperator(multiValuePredicate.getOperator());
        return restPredicate;
    }

    private RestArtifactFilterPredicate convertDatePredicate(ArtifactFilterPredicate predicate) {
        DateFilterPredicate datePredicate = (DateFilterPredicate) predicate;
        RestDateFilterPredicate restPredicate = new RestDateFilterPredicate();
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(datePredicate.getFieldDescriptor()));
        restPredicate.setOperator(datePredicate.getOperator());
        // An empty Optional is sent as a null value, and the inbound path reads null back as
        // empty.
        restPredicate.setValue(datePredicate.getValue().orElse(null));
        return restPredicate;
    }

    /**
     * The descriptor is typed with java.util.Date, while the predicate value travels as a
     * LocalDate.
     */
    private ArtifactFilterPredicate convertDatePredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestDateFilterPredicate datePredicate = (RestDateFilterPredicate) artifactFilterPredicate;
        DateFilterPredicate.Operator operator = validateOperator(datePredicate.getOperator());
        FieldDescriptor<Date> fieldDescriptor = convertFieldDescriptor(datePredicate.getField(),
                ValueType.create(Date.class));
        // A null date is accepted here; only the operator and field are mandatory for date
        // predicates.
        Optional<LocalDate> value = Optional.ofNullable(datePredicate.getValue());
        return ArtifactFilterPredicate.createDatePredicate(fieldDescriptor, value, operator);
    }

    private RestArtifactFilterPredicate convertStringPredicate(ArtifactFilterPredicate predicate) {
        StringFilterPredicate stringPredicate = (StringFilterPredicate) predicate;
        RestStringFilterPredicate restPredicate = new RestStringFilterPredicate();
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(stringPredicate.getFieldDescriptor()));
        restPredicate.setOperator(stringPredicate.getOperator());
        restPredicate.setValue(stringPredicate.getValue().orElse(null));
        return restPredicate;
    }

    private RestArtifactFilterPredicate convertDurationPredicate(ArtifactFilterPredicate predicate) {
        DurationFilterPredicate durationPredicate = (DurationFilterPredicate) predicate;
        RestFieldDescriptor field = fieldDescriptorConverter.toRestModelFieldDescriptor(durationPredicate
                .getFieldDescriptor());
        // The value is sent as the Long from getAsMilliseconds. The inbound path rebuilds it with
        // TimeUnit.MILLISECONDS, so both directions must keep using the same unit.
        Long value = durationPredicate.getValue().map(Duration::getAsMilliseconds).orElse(null);

        return new RestDurationFilterPredicate(field, value, durationPredicate.getOperator());
    }

    private RestArtifactFilterPredicate convertDoublePredicate(ArtifactFilterPredicate predicate) {
        DoubleFilterPredicate doublePredicate = (DoubleFilterPredicate) predicate;
        RestDoubleFilterPredicate restPredicate = new RestDoubleFilterPredicate();
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(doublePredicate.getFieldDescriptor()));
        restPredicate.setOperator(doublePredicate.getOperator());
        restPredicate.setValue(doublePredicate.getValue().orElse(null));
        return restPredicate;
    }

    private RestArtifactFilterPredicate convertLongPredicate(ArtifactFilterPredicate predicate) {
        LongFilterPredicate longPredicate = (LongFilterPredicate) predicate;
        RestLongFilterPredicate restPredicate = new RestLongFilterPredicate();
        restPredicate.setField(fieldDescriptorConverter.toRestModelFieldDescriptor(longPredicate.getFieldDescriptor()));
        restPredicate.setOperator(longPredicate.getOperator());
        restPredicate.setValue(longPredicate.getValue().orElse(null));
        return restPredicate;
    }

    /**
     * Unlike the boolean path, this validates the field before the operator, so a request missing
     * both reports the field message first.
     */
    private ArtifactFilterPredicate convertDurationPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestDurationFilterPredicate durationPredicate = (RestDurationFilterPredicate) artifactFilterPredicate;
        FieldDescriptor<Duration> fieldDescriptor = convertFieldDescriptor(durationPredicate.getField(),
                ValueType.create(Duration.class));
        // Traced: a REST value of 2000 becomes Duration.create(2000, TimeUnit.MILLISECONDS), and a
        // null value becomes Optional.empty.
        Optional<Duration> value = Optional.ofNullable(durationPredicate.getValue()).map(
                duration -> Duration.create(duration, TimeUnit.MILLISECONDS));
        return ArtifactFilterPredicate.createDurationPredicate(fieldDescriptor, value,
                validateOperator(durationPredicate.getOperator()));
    }

    private ArtifactFilterPredicate convertStringPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestStringFilterPredicate stringPredicate = (RestStringFilterPredicate) artifactFilterPredicate;
        // The operator is checked first, then the field; a null string value is allowed and
        // becomes Optional.empty.
        StringFilterPredicate.Operator operator = validateOperator(stringPredicate.getOperator());
        FieldDescriptor<String> fieldDescriptor = convertFieldDescriptor(stringPredicate.getField(),
                ValueType.create(String.class));
        return ArtifactFilterPredicate.createStringPredicate(fieldDescriptor,
                Optional.ofNullable(stringPredicate.getValue()), operator);
    }

    private ArtifactFilterPredicate convertDoublePredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestDoubleFilterPredicate doublePredicate = (RestDoubleFilterPredicate) artifactFilterPredicate;
        // Double and long predicates share NumberFilterPredicate.Operator, so the same operator
        // set applies to both numeric kinds.
        NumberFilterPredicate.Operator operator = validateOperator(doublePredicate.getOperator());
        FieldDescriptor<Double> fieldDescriptor = convertFieldDescriptor(doublePredicate.getField(),
                ValueType.create(Double.class));
        return ArtifactFilterPredicate.createDoublePredicate(fieldDescriptor,
                Optional.ofNullable(doublePredicate.getValue()), operator);
    }

    private ArtifactFilterPredicate convertLongPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestLongFilterPredicate longPredicate = (RestLongFilterPredicate) artifactFilterPredicate;
        NumberFilterPredicate.Operator operator = validateOperator(longPredicate.getOperator());
        FieldDescriptor<Long> fieldDescriptor = convertFieldDescriptor(longPredicate.getField(),
                ValueType.create(Long.class));
        return ArtifactFilterPredicate.createLongPredicate(fieldDescriptor,
                Optional.ofNullable(longPredicate.getValue()), operator);
    }

    /**
     * Validation runs in this order: field, then option, then operator. A missing option is
     * allowed, but an option that is present must have both value and label, or the request is
     * rejected.
     */
    private ArtifactFilterPredicate convertValueWithLabelPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestValueWithLabelFilterPredicate valuePredicate = (RestValueWithLabelFilterPredicate) artifactFilterPredicate;
        FieldDescriptor<ValueWithLabel> fieldDescriptor = convertFieldDescriptor(valuePredicate.getField(),
                ValueType.create(ValueWithLabel.class));
        Optional<ValueWithLabel> value = Optional
                .ofNullable(valuePredicate.getValue())
                .map(restOption -> validateAndConvertRestOption(restOption));
        return ArtifactFilterPredicate.createValueWithLabelPredicate(fieldDescriptor, value,
                validateOperator(valuePredicate.getOperator()));
    }

    private ArtifactFilterPredicate convertMultiValueWithLabelPredicate(
            RestArtifactFilterPredicate artifactFilterPredicate) {
        RestMultiValueWithLabelFilterPredicate multiValuePredicate = (RestMultiValueWithLabelFilterPredicate) artifactFilterPredicate;

        // createMultiValueType gives the descriptor the type List<ValueWithLabel>, while the
        // filter value stays a single ValueWithLabel.
        FieldDescriptor<List<ValueWithLabel>> fieldDescriptor = convertFieldDescriptor(multiValuePredicate.getField(),
                ValueType.createMultiValueType(ValueWithLabel.class));
        Optional<ValueWithLabel> value = Optional.ofNullable(multiValuePredicate.getValue()).map(
                restOption -> validateAndConvertRestOption(restOption));
        return ArtifactFilterPredicate.createMultiValueWithLabelPredicate(fieldDescriptor, value,
                validateOperator(multiValuePredicate.getOperator()));
    }

    /**
     * A null child list is rejected with "Must provide predicates". An empty list passes the check
     * and is converted to an empty list.
     */
    private ArtifactFilterPredicate convertAndPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestAndArtifactFilterPredicate andPredicate = (RestAndArtifactFilterPredicate) artifactFilterPredicate;
        List<ArtifactFilterPredicate> predicates = convertListToService(WebServicePreconditions.validateNotNull(
                andPredicate.getPredicates(), "Must provide predicates"));
        return ArtifactFilterPredicate.createAndFilterPredicate(predicates);
    }

    /**
     * Same checks as the And case; only the factory differs, so child validation errors surface
     * identically for both groupings.
     */
    private ArtifactFilterPredicate convertOrPredicate(RestArtifactFilterPredicate artifactFilterPredicate) {
        RestOrArtifactFilterPredicate andPredicate = (RestOrArtifactFilterPredicate) artifactFilterPredicate;
        List<ArtifactFilterPredicate> predicates = convertListToService(WebServicePreconditions.validateNotNull(
                andPredicate.getPredicates(), "Must provide predicates"));
        return ArtifactFilterPredicate.createOrFilterPredicate(predicates);
    }

    /**
     * Generic, so one helper serves every predicate's operator enum. The validated value is
     * returned so each caller can assign it in one step. The message is the same for every
     * predicate kind.
     */
    private <T> T validateOperator(@Nullable T operator) {
        return WebServicePreconditions.validateNotNull(operator, "Must provide an operator for each predicate");
    }

    /**
     * Checks the option, then its value, then its label. The messages name the JSON paths
     * value.value and value.label so a client can locate the missing part.
     */
    private ValueWithLabel validateAndConvertRestOption(@Nullable RestOption option) {
        RestOption restOption = WebServicePreconditions.validateNotNull(option,
                "Must provide a value for each predicate");
        return ValueWithLabel.create(WebServicePreconditions.validateNotNull(restOption.getValue(),
                "Must provide value.value"), WebServicePreconditions.validateNotNull(restOption.getLabel(),
                "Must provide value.label"));
    }

    private @Nullable RestOption convertValueWithLabel(Optional<ValueWithLabel> optionalValue) {
        // getId fills the first RestOption argument. The inbound path reads it back through
        // getValue as the first argument of ValueWithLabel.create, so id and label round-trip in
        // the same positions.
        return optionalValue.map(value -> new RestOption(value.getId(), value.getLabel())).orElse(null);
    }

    /**
     * The caller supplies the ValueType for the predicate kind. The descriptor, its id and its
     * label are checked in that order, and the first missing one ends conversion with its own
     * message.
     */
    private <T> FieldDescriptor<T> convertFieldDescriptor(@Nullable RestFieldDescriptor restFieldDescriptor,
            ValueType<T> type) {
        RestFieldDescriptor descriptor = WebServicePreconditions.validateNotNull(restFieldDescriptor,
                "Must provide a field for each predicate");
        return FieldDescriptor.create(
                WebServicePreconditions.validateNotNull(descriptor.getId(), "Must provide field.id"),
                WebServicePreconditions.validateNotNull(descriptor.getLabel(), "Must provide field.label"), type);
    }

}
