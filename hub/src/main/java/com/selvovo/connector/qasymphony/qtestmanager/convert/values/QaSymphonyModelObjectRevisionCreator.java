/*
 * Derives a composite revision from a connector object by adding its values one by one in a fixed
 * order. The order is: name, description, module link URL, executed end and start dates, then
 * sorted non-empty property values. The full revision then adds sorted comment ids followed by
 * sorted attachment ids. Each list is copied before sorting, so the source lists keep their order.
 * Both public entry points share the core step, so changing the order or the set of values changes
 * what is added for unchanged data, and the result can then differ from revisions saved earlier.
 */
package com.selvovo.connector.qasymphony.qtestmanager.convert.values;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Strings;
import com.selvovo.artifacts.types.CompositeRevisionBuilder;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyAttachment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyComment;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyLink;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyModelObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyObject;
import com.selvovo.connector.qasymphony.qtestmanager.model.QaSymphonyProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// While QaSymphonyModelObjectRevisionConverter is a converter (i.e. used in the Conversions chain), this class can also be utilized
// directly to obtain a revision given a QaSymphonyModelObject. The Revision can then be saved and used to detect if the
// core QaSymphonyObject along with its sub-objects have changed.
public class QaSymphonyModelObjectRevisionCreator {

    // Includes the comments and attachments of the model object in the revision
    public static Revision createRevision(QaSymphonyModelObject modelObject) {
        // The payload holds the core fields; comments and attachments are read from the model
        // object itself.
        QaSymphonyObject value = modelObject.getPayload();
        CompositeRevisionBuilder revisionBuilder = createRevisionBuilderForCoreObject(value);
        // Comments are added before attachments; swapping these two calls changes the order of
        // values in the revision.
        updateRevisionForComments(modelObject, revisionBuilder);
        updateRevisionForAttachments(modelObject, revisionBuilder);
        return revisionBuilder.create();
    }

    // Covers only the core object, without sub-objects
    public static Revision createRevisionForCoreObject(QaSymphonyObject object) {
        // Adds the same core sequence as createRevision, but no comment or attachment ids.
        CompositeRevisionBuilder revisionBuilder = createRevisionBuilderForCoreObject(object);
        return revisionBuilder.create();
    }

    private static CompositeRevisionBuilder createRevisionBuilderForCoreObject(QaSymphonyObject value) {
        CompositeRevisionBuilder revisionBuilder = Revision.composite();
        return updateRevisionBuilderForCoreObjectProperties(value, revisionBuilder);
    }

    @VisibleForTesting
    static CompositeRevisionBuilder updateRevisionBuilderForCoreObjectProperties(QaSymphonyObject value,
            CompositeRevisionBuilder revisionBuilder) {
        // Name and description are added unconditionally, unlike the module link and the dates,
        // which are skipped when absent.
        revisionBuilder.add(value.getName())
                .add(value.getDescription());
        QaSymphonyLink moduleLink = value.getModuleLink();
        if (moduleLink != null) {
            // Moving the object to another module changes the revision
            revisionBuilder.add(moduleLink.getLinkUrl());
        }
        updateRevisionForTestLogFields(value, revisionBuilder);

        // Sort properties so that the revision is deterministic
        QaSymphonyPropertiesComparator propertiesComparator = new QaSymphonyPropertiesComparator();
        // Sorting a copy leaves the object's own property list untouched.
        ArrayList<QaSymphonyProperty> sortedProperties = new ArrayList<>(value.getProperties());
        Collections.sort(sortedProperties, propertiesComparator);
        // Properties whose value is null or empty are left out, so adding an empty property does
        // not change the revision. Only the value of each property is added.
        sortedProperties.stream()
                .filter(property -> !Strings.isNullOrEmpty(property.getValue()))
                .forEach(property -> revisionBuilder.add(property.getValue()));
        return revisionBuilder;
    }

    // Includes the executed start and end dates of the object
    private static void updateRevisionForTestLogFields(QaSymphonyObject value, CompositeRevisionBuilder revisionBuilder) {
        // The end date goes in before the start date, and each is added only when present, so an
        // object with only a start date adds one value here.
        String executedEndDate = value.getExecutedEndDate();
        String executedStartDate = value.getExecutedStartDate();
        if (executedEndDate != null) {
            revisionBuilder.add(executedEndDate);
        }
        if (executedStartDate != null) {
            revisionBuilder.add(executedStartDate);
        }
    }

    private static void updateRevisionForAttachments(QaSymphonyModelObject modelObject,
            CompositeRevisionBuilder revisionBuilder) {
        QaSymphonySubobjectComparator comparator = new QaSymphonySubobjectComparator();
        // Copied before sorting so the model object's list keeps its order.
        List<QaSymphonyAttachment> sortedAttachments = new ArrayList<>(modelObject.getAttachments());
        Collections.sort(sortedAttachments, comparator);
        sortedAttachments.stream()
                .forEach(attachment -> {
                    // Only ids are added, so an attachment changed without a new id leaves the
                    // revision as is; attachments without an id are skipped.
                    Long attachmentId = attachment.getId();
                    if (attachmentId != null) {
                        revisionBuilder.add(attachmentId.toString());
                    }
                });
    }

    private static void updateRevisionForComments(QaSymphonyModelObject modelObject,
            CompositeRevisionBuilder revisionBuilder) {
        QaSymphonySubobjectComparator comparator = new QaSymphonySubobjectComparator();
        List<QaSymphonyComment> sortedComments = new ArrayList<>(modelObject.getComments());
        Collections.sort(sortedComments, comparator);
        sortedComments.stream()
                .forEach(comment -> {
                    // As with attachments, only comment ids count: editing a comment's content
                    // without changing its id leaves the revision unchanged.
                    Long commentId = comment.getId();
                    if (commentId != null) {
                        revisionBuilder.add(commentId.toString());
                    }
                });
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private QaSymphonyModelObjectRevisionCreator() {
    }

}
