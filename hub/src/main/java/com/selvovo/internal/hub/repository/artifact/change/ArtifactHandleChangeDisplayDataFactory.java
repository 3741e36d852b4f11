/*
 * Supplies the display label for scheduled artifact handle change processes. It reuses the shared
 * partition replacement display logic, given a summary prefix and
 * ArtifactHandleChangeProcess.TYPE.
 */
package com.selvovo.internal.hub.repository.artifact.change;

import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.context.ElementHandleResolverService;
import com.selvovo.hub.repository.artifact.change.ArtifactHandleChangeProcess;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class ArtifactHandleChangeDisplayDataFactory extends CollectionPartitionReplacementChangeDisplayDataFactory {

    /**
     * The collection name, or the fallback text, is appended right after this prefix's trailing
     * space to form the label.
     */
    private static final String SUMMARY_PREFIX = "Updating Tasktop Integration Hub artifact associations "
            + "to reference correct project for collection: ";

    @Inject
    ArtifactHandleChangeDisplayDataFactory(ElementHandleResolverService handleResolverService,
            LabelProvider labelProvider) {
        super(SUMMARY_PREFIX, ArtifactHandleChangeProcess.TYPE, handleResolverService, labelProvider);
    }
}
