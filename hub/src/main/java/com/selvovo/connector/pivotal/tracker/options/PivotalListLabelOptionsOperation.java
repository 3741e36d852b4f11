/*
 * Lists project labels as options and tags each label that belongs to an epic with that epic's id.
 * All epics are fetched first and keyed by their label. The labels are fetched next, and each one
 * found in that map gets its epic id set before conversion. Two GET calls are made on each
 * listing.
 */
package com.selvovo.connector.pivotal.tracker.options;

import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabels;
import com.selvovo.connector.pivotal.tracker.model.PivotalEpic;
import com.selvovo.connector.pivotal.tracker.model.PivotalLabel;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class PivotalListLabelOptionsOperation extends ListFieldOptionsOperation {
    @Inject
    private RestClient client;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        // Epics must be loaded before labels are converted, because prepareLabelsWithEpicId
        // changes the label objects in place.
        Map<PivotalLabel, PivotalEpic> epicMap = retrieveEpics();

        PivotalLabel[] labels = client.doGet("/projects/{#$project}/labels", PivotalLabel[].class);
        prepareLabelsWithEpicId(epicMap, labels);
        return ValueWithLabels.fromObjects(labels);
    }

    private void prepareLabelsWithEpicId(Map<PivotalLabel, PivotalEpic> epicMap, PivotalLabel[] labels) {
        for (PivotalLabel label : labels) {
            String epicId = null;
            // The lookup relies on PivotalLabel equality matching the label held by an epic.
            // Labels without an epic keep their epic id unset.
            if (epicMap.containsKey(label)) {
                epicId = epicMap.get(label).getId();
                label.setEpicId(epicId);
            }
        }
    }

    private Map<PivotalLabel, PivotalEpic> retrieveEpics() {
        // The fields value is sent as the query string of the epics request. Only the label and id
        // of each epic are read here.
        String fieldsToRetrieve = ":default"
                + ",completed_at,follower_ids,"
                + "comments(:default,google_attachments,file_attachments),before_id,after_id";
        String url = "/projects/{#$project}/epics?fields=" + fieldsToRetrieve;
        PivotalEpic[] epics = client.doGet(url, PivotalEpic[].class);

        // Collectors.toMap throws IllegalStateException if two epics report equal labels, so the
        // whole listing fails in that case.
        return Arrays.stream(epics)
                .collect(Collectors.toMap(PivotalEpic::getLabel, v -> v));
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }
}
