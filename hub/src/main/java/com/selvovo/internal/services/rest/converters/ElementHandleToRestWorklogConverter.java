/*
 * Converts element handles that refer to worklogs into REST worklogs. Each one carries the
 * worker's identifying values as strings plus the start and duration attributes, using resolution
 * and the entity-to-string-map conversion from ElementHandleToRestObjectConverter.
 */
package com.selvovo.internal.services.rest.converters;

import static com.google.common.collect.ImmutableList.toImmutableList;

import com.selvovo.artifacts.schema.WorklogFields;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.services.rest.model.api.RestWorklog;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ElementHandleToRestWorklogConverter extends ElementHandleToRestObjectConverter<Worklog> {

    @Inject
    public ElementHandleToRestWorklogConverter(ElementHandleResolverService handleResolver,
            EntityValueTransformationRegistryProvider valueRegistryProvider) {
        super(handleResolver, valueRegistryProvider);
    }

    /**
     * Converts the {@link Worklog}s referenced by the given {@link ElementHandle}s to rest worklogs. Handles that
     * cannot be resolved to a {@link Worklog} are skipped.
     */
    public List<RestWorklog> toRestWorklogs(Collection<ElementHandle> elementHandles) {
        // resolve yields empty unless the handle's element class is exactly Worklog and the
        // resolver finds the element. Optional::stream drops those handles, and the result is an
        // immutable list in input order.
        return elementHandles.stream().map(handle -> resolve(handle, Worklog.class)).flatMap(Optional::stream)
                .map(this::toRestWorklog).collect(toImmutableList());
    }

    private RestWorklog toRestWorklog(Worklog worklog) {
        PersonHandle worker = worklog.getAttribute(WorklogFields.WORKER);
        Map<String, String> personIdentifierValues;
        // A worklog without a worker gets an empty map rather than reaching toMap. Otherwise the
        // map holds each non-empty worker field's identity mapped to its string form, in field
        // order.
        if (worker == null) {
            personIdentifierValues = Collections.emptyMap();
        } else {
            personIdentifierValues = toMap(worker);
        }
        // Start and duration are passed through as-is, without a null check.
        return new RestWorklog(personIdentifierValues, worklog.getAttribute(WorklogFields.START),
                worklog.getAttribute(WorklogFields.DURATION));
    }
}
