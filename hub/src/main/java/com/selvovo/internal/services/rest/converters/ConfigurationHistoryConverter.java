/*
 * Converts stored configuration change entries into REST history records. For each entry, the
 * delta description service turns the raw delta into element-level descriptions, using a map from
 * element id to label built from the entry's handles. Each element description then becomes an
 * element record holding a reference, a change list, a type and a flag for whether the element
 * still resolves in the current configuration. The full and no-detail variants follow the same
 * path and differ only in whether changes are converted. The class keeps no state beyond its three
 * injected collaborators.
 */
package com.selvovo.internal.services.rest.converters;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.selvovo.hub.configuration.ConfigurationDeltaEntry;
import com.selvovo.hub.configuration.delta.description.ConfigurationDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationDeltaDescriptionService;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.ChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.SingleChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaChangeDescription.UpdatedChangedValue;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDeltaDescription;
import com.selvovo.hub.configuration.delta.description.ConfigurationElementDescription;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleBuilder;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.services.rest.model.RestConfigurationElementHistoryRecord;
import com.selvovo.services.rest.model.RestConfigurationElementHistoryRecord.Type;
import com.selvovo.services.rest.model.RestConfigurationElementHistoryRecordChangeDescription;
import com.selvovo.services.rest.model.RestConfigurationElementHistoryRecordChangeDescription.RestChangedValue;
import com.selvovo.services.rest.model.RestConfigurationHistoryRecord;
import com.selvovo.services.rest.model.api.RestConfigurationElementReference;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ConfigurationHistoryConverter {

    /**
     * Turns a raw delta plus an id-to-label map into element delta descriptions; both record
     * builders depend on it.
     */
    private final ConfigurationDeltaDescriptionService configurationDeltaDescriptionService;

    /**
     * Used only to translate a handle id into the element id exposed in REST references.
     */
    private final ConfigurationElementReferenceConverter configurationElementReferenceConverter;

    /**
     * Queried once for every element record built, to fill its presence flag.
     */
    private final ElementHandleResolverService elementHandleResolverService;

    @Inject
    ConfigurationHistoryConverter(ConfigurationDeltaDescriptionService configurationDeltaDescriptionService,
            ConfigurationElementReferenceConverter configurationElementReferenceConverter,
            ElementHandleResolverService elementHandleResolverService) {
        this.configurationDeltaDescriptionService = configurationDeltaDescriptionService;
        this.configurationElementReferenceConverter = configurationElementReferenceConverter;
        this.elementHandleResolverService = elementHandleResolverService;
    }

    public List<RestConfigurationHistoryRecord> toRest(List<ConfigurationDeltaEntry> entries) {
        // Entries are converted one by one with full change details, keeping input order; an empty
        // list yields an empty list.
        return mapElements(entries, this::toRestHistoryRecord);
    }

    /**
     * Same as toRestHistoryRecord but element records carry no change details, keeping the
     * response smaller.
     */
    public RestConfigurationHistoryRecord toRestWithoutDetails(ConfigurationDeltaEntry entry) {
        // Labels are keyed by the handle's id rather than the handle, so the description service
        // can look them up by element id.
        ConfigurationDeltaDescription description = configurationDeltaDescriptionService.toDescription(
                entry.getConfigurationDelta(),
                getElementIdToLabelsMap(entry.getConfigurationElementHandlesToLabels()));
        // Id, update time, user and import id are copied from the entry unchanged; only the
        // element list differs from the detailed record.
        return new RestConfigurationHistoryRecord(
                entry.getId(),
                mapElements(description.getElementDeltaDescriptions(), this::toRestElementHistoryRecordWithoutDetails),
                entry.getUpdated(),
                entry.getUser(),
                entry.getImportId());
    }

    public RestConfigurationHistoryRecord toRestHistoryRecord(ConfigurationDeltaEntry entry) {

        // The description step is identical to the no-detail variant; the two methods differ only
        // in the element mapper passed below.
        ConfigurationDeltaDescription description = configurationDeltaDescriptionService.toDescription(
                entry.getConfigurationDelta(),
                getElementIdToLabelsMap(entry.getConfigurationElementHandlesToLabels()));
        return new RestConfigurationHistoryRecord(
                entry.getId(),
                mapElements(description.getElementDeltaDescriptions(), this::toRestElementHistoryRecord),
                entry.getUpdated(),
                entry.getUser(),
                entry.getImportId());
    }

    /**
     * If two handles share an id, the first label is kept instead of failing with a duplicate key
     * error.
     */
    Map<Object, String> getElementIdToLabelsMap(Map<ElementHandle, String> elementHandlesToLabels) {
        // Example: handles with ids 7 ("A") and 7 ("B") collapse to a single key 7, keeping
        // whichever label the stream meets first, so the winner depends on the source map's
        // iteration order.
        return elementHandlesToLabels.entrySet().stream()
                .map(entry -> Maps.immutableEntry(entry.getKey().getId(), entry.getValue()))
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a));
    }

    private RestConfigurationElementHistoryRecord toRestElementHistoryRecord(
            ConfigurationElementDeltaDescription description) {
        RestConfigurationElementReference restElementReference = toRestReference(description
                .getElementDescriptor());
        // Each change becomes its summary plus a converted list of changed values.
        List<RestConfigurationElementHistoryRecordChangeDescription> changes = mapElements(description.getChanges(),
                this::toRestChange);
        // The service type name must exist in the REST enum, or valueOf throws
        // IllegalArgumentException.
        Type type = RestConfigurationElementHistoryRecord.Type.valueOf(description.getType().name());
        // Costs one resolve call per element record, since the handle is rebuilt and resolved each
        // time.
        boolean isPresent = isDeltaElementStillPresentInConfig(description.getElementDescriptor());
        return new RestConfigurationElementHistoryRecord(restElementReference, changes, type, isPresent);
    }

    private RestConfigurationElementHistoryRecord toRestElementHistoryRecordWithoutDetails(
            ConfigurationElementDeltaDescription description) {
        RestConfigurationElementReference restElementReference = toRestReference(description
                .getElementDescriptor());
        // The same enum-name mapping as the detailed record applies here, with the same failure
        // for unknown names.
        Type type = RestConfigurationElementHistoryRecord.Type.valueOf(description.getType().name());
        boolean isPresent = isDeltaElementStillPresentInConfig(description.getElementDescriptor());
        // An empty immutable change list replaces the details, while reference, type and presence
        // are computed exactly as in the full record.
        return new RestConfigurationElementHistoryRecord(restElementReference, ImmutableList.of(), type, isPresent);
    }

    private RestConfigurationElementReference toRestReference(
            ConfigurationElementDescription description) {
        // References in history are always reported as present; actual presence in the current
        // configuration is held separately in the record's isPresent flag.
        return new RestConfigurationElementReference(
                description.getConfigurationType().getId(),
                description.getConfigurationType().getTypeLabel(),
                configurationElementReferenceConverter.getElementIdFromHandleId(description.getElementId()),
                description.getElementLabel(),
                true);

    }

    private RestConfigurationElementHistoryRecordChangeDescription toRestChange(
            ConfigurationElementDeltaChangeDescription change) {
        // Changed values keep their original order within each change.
        List<RestChangedValue> restChangedValues = mapElements(change.getChangedValues(), this::toRestChangedValue);
        return new RestConfigurationElementHistoryRecordChangeDescription(change.getSummary(), restChangedValues);
    }

    private RestChangedValue toRestChangedValue(ChangedValue value) {
        // Any value that is not a single value is assumed to be an updated value; another subtype
        // would throw ClassCastException.
        if (value instanceof SingleChangedValue) {
            // A single value carries only one value, while the update branch below carries both
            // the original and the new value.
            return RestChangedValue
                    .createSingle(((SingleChangedValue) value).getValue());
        } else {
            UpdatedChangedValue updatedValue = (UpdatedChangedValue) value;
            return RestChangedValue.createUpdated(updatedValue.getOriginalValue(),
                    updatedValue.getNewValue());
        }
    }

    /**
     * Rebuilds a handle from the delta's type and id and tries to resolve it, showing whether the
     * element still exists now.
     */
    private boolean isDeltaElementStillPresentInConfig(ConfigurationElementDescription description) {
        Class<?> configurationClass = description.getConfigurationType().getConfigurationClass();
        // The type name is taken from the configuration class itself, so the rebuilt handle names
        // the type the same way the runtime class does.
        ElementHandleBuilder handleBuilder = ElementHandle.builder().elementClass(configurationClass)
                .typeName(configurationClass.getTypeName());
        // Delegated to a generic helper so the id's own runtime class can be given to the builder
        // as the id type.
        setId(handleBuilder, description.getElementId());

        // An empty result from the resolver means the element no longer exists, which gives false;
        // no exception is expected from this lookup path.
        return this.elementHandleResolverService.resolveSafely(handleBuilder.create()).isPresent();
    }

    private <T> void setId(ElementHandleBuilder handleBuilder, T id) {
        // The id's runtime class is used as the id type, so the id must not be null.
        handleBuilder.id((Class<T>) id.getClass(), id);
    }

    /**
     * Shared by every conversion here; it collects into a new list in input order, and a null
     * input list would throw NullPointerException.
     */
    private <I, O> List<O> mapElements(List<I> list, Function<I, O> mapFunction) {
        return list.stream().map(mapFunction).collect(Collectors.toList());
    }

}
