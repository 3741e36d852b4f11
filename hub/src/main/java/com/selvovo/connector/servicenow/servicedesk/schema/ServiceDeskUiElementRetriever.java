/*
 * Collects the names of fields placed on the default form view of a table, read from its
 * sys_ui_section and sys_ui_element records. A one-row probe runs first. If it is denied, an empty
 * form is returned, and that form reports no field as accessible. Otherwise the default-view
 * sections are looked up, and the elements of those sections are collected as a set of names.
 */
package com.selvovo.connector.servicenow.servicedesk.schema;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.selvovo.artifacts.exceptions.PermissionDeniedException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskTableApiUrlBuilder;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.Record;
import com.selvovo.connector.servicenow.servicedesk.model.ResultList;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskFieldMetadata;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskSysUiElement;
import com.selvovo.connector.servicenow.servicedesk.model.ServiceDeskSysUiSection;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceDeskUiElementRetriever {
    public static class ServiceDeskUiForm {
        private final Set<String> uiElements = new HashSet<>();

        /**
         * Matches by field name only. For an empty form, the result is always false.
         */
        public boolean hasAccessibleElement(ServiceDeskFieldMetadata metadata) {
            return uiElements.contains(metadata.getName());
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(ServiceDeskUiElementRetriever.class);

    private static final String UI_SECTION = "sys_ui_section";

    @VisibleForTesting
    static final String UI_ELEMENT = "sys_ui_element";

    private final RestClient client;

    public ServiceDeskUiElementRetriever(RestClient restClient) {
        client = restClient;
    }

    /**
     * Only a PermissionDeniedException from the probe leads to the empty form. Any other failure
     * propagates to the caller.
     */
    public ServiceDeskUiForm retrieveUiForm() {
        if (canAccessSysUiElements()) {
            return createUiFormFromRetrievedElements();
        }
        LOGGER.warn("Unable to access {} table. No fields will be marked as required", UI_ELEMENT);
        return new ServiceDeskUiForm();
    }

    private boolean canAccessSysUiElements() {
        try {
            accessOneUiElement();
        } catch (PermissionDeniedException e) {
            return false;
        }
        return true;
    }

    /**
     * The probe asks for a single sys_id, so access is tested at minimal cost and the response
     * content is ignored.
     */
    private void accessOneUiElement() throws PermissionDeniedException {
        String url = new ServiceDeskTableApiUrlBuilder().table(UI_ELEMENT)
                .limitToFields("sys_id")
                .limitResults(1L)
                .toQueryUrl();
        client.doGet(url, ResultList.SysUiElementList.class);
    }

    private ServiceDeskUiForm createUiFormFromRetrievedElements() {
        ServiceDeskUiForm uiForm = new ServiceDeskUiForm();

        // This query keeps the "{#$type}" token as written and is run with doGetResolved, unlike
        // the element query below, which uses doGet.
        List<ServiceDeskSysUiSection> uiSections = new ServiceDeskQueryOperation<>(client,
                "name={#$type}",
                new ServiceDeskSysUiSection())
                .doGetResolved();

        if (!uiSections.isEmpty()) {
            // Only sections whose view is exactly "Default view" contribute. Their sys ids are
            // joined into one OR query.
            String query =
                    uiSections.stream()
                            .filter(section -> isFromDefaultTableView(section))
                            .map(Record::getSysId)
                            .collect(intoUiElementsQuery());

            // Names are written straight into the form's private set. Null and empty names are
            // skipped, and duplicates collapse in the HashSet.
            new ServiceDeskQueryOperation<>(client, query, new ServiceDeskSysUiElement()).doGet()
                    .stream()
                    .map(ServiceDeskSysUiElement::getName)
                    .filter(Predicates.not(Strings::isNullOrEmpty))
                    .collect(Collectors.toCollection(() -> uiForm.uiElements));
        }

        return uiForm;
    }

    private boolean isFromDefaultTableView(ServiceDeskSysUiSection section) {
        return "Default view".equals(section.getView());
    }

    private static Collector<String, ?, String> intoUiElementsQuery() {
        // Section ids ["a1", "b2"] produce "sys_ui_section=a1^ORsys_ui_section=b2".
        return Collectors.mapping(sysUiSectionId -> UI_SECTION+"="+sysUiSectionId, Collectors.joining("^OR"));
    }

}
