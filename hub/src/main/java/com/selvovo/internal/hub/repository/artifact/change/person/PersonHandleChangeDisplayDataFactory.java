/*
 * Builds display data for person handle change processes by passing a fixed summary prefix and the
 * person handle change process type, with the injected handle resolver and label provider, to the
 * shared collection-partition replacement factory.
 */
package com.selvovo.internal.hub.repository.artifact.change.person;

import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.internal.hub.repository.artifact.change.CollectionPartitionReplacementChangeDisplayDataFactory;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class PersonHandleChangeDisplayDataFactory extends CollectionPartitionReplacementChangeDisplayDataFactory {

    private static final String SUMMARY_PREFIX = "Updating Tasktop Integration Hub person information to reference correct project for collection: ";

    @Inject
    PersonHandleChangeDisplayDataFactory(ElementHandleResolverService handleResolver, LabelProvider labelProvider) {
        // The process type ties this factory to person handle changes.
        super(SUMMARY_PREFIX, PersonHandleChangeProcess.TYPE, handleResolver, labelProvider);
    }
}
