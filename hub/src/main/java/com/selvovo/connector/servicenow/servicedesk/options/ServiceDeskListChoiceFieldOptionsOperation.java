/*
 * Lists the allowed values of a choice field by querying Choice records through
 * ServiceDeskQueryOperation. getOptions picks the source: a separate choice table and field when
 * both properties are set, else a walk up the table hierarchy when the field's table appears in
 * its hierarchy property, else the field's own table. Each query filters by table, element, the
 * repository language (default en) and, for dependent fields, the parent field's current value.
 * listOptions then drops entries with no id or a repeated id and masks script labels.
 */
package com.selvovo.connector.servicenow.servicedesk.options;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.spi.repository.RepositoryStateProvider;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.servicenow.servicedesk.ServiceDeskConstants;
import com.selvovo.connector.servicenow.servicedesk.crud.ServiceDeskQueryOperation;
import com.selvovo.connector.servicenow.servicedesk.model.Choice;
import com.selvovo.connector.servicenow.servicedesk.model.NamedItem;
import com.selvovo.connector.servicenow.servicedesk.repository.ServiceDeskRepositoryStateKeys;
import com.selvovo.connector.servicenow.servicedesk.schema.ServiceDeskFields;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

/**
 * List options of a field using the 'official' ServiceNow REST API
 */
public class ServiceDeskListChoiceFieldOptionsOperation extends ListFieldOptionsOperation {

    /**
     * Used only by fetchChoices to run each choice query.
     */
    @Inject
    private RestClient client;

    /**
     * Source of the repository state from which the query language is read.
     */
    @Inject
    private RepositoryStateProvider repositoryStateProvider;

    @Override
    protected @NonNull List<ValueWithLabel> listOptions(Field<?> field) {
        List<? extends NamedItem> options = getOptions(field);
        List<ValueWithLabel> result = new ArrayList<>();
        // Tracks ids already emitted; if a query returns the same id twice, the first row's label
        // is kept and later rows are skipped.
        Set<String> uniqueIds = new HashSet<>();

        for (NamedItem namedItem : options) {
            String id = namedItem.getId();
            // Items with a null id are skipped entirely.
            if (id != null && !uniqueIds.contains(id)) {
                // The label falls back to the id, which was checked non-null just above.
                String label = Preconditions
                        .checkNotNull(namedItem.getLabel() != null ? namedItem.getLabel() : namedItem.getId());
                // The prefix match is case-sensitive, and only labels that begin exactly with
                // javascript: are replaced.
                if (label.startsWith("javascript:")) {
                    // Do not expose script labels. Instead, give
                    // a vague label
                    label = "System dependent";
                }

                result.add(ValueWithLabel.create(id, label));
                uniqueIds.add(namedItem.getId());
            }
        }
        return result;
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        // NB At the moment its not clear that choices are ordered, we might want to sort by
        // label..
        return OptionsOrdering.none();
    }

    /**
     * Chooses one of three sources in priority order; a field that has both choice table and
     * choice field properties never consults the hierarchy, even if it has one.
     */
    protected List<? extends NamedItem> getOptions(Field<?> field) {
        List<? extends NamedItem> options;
        if (isForeignChoiceTable(field)) {
            options = getChoiceTableOptions(field);
        } else if (hasValidTableHierarchy(field)) {
            options = getOptionsWithTableInheritance(field);
        } else {
            options = getOptionsFromCurrentTable(field);
        }
        return options;
    }

    /**
     * Both properties were already confirmed present by isForeignChoiceTable; the named choice
     * field is queried in the named table instead of the field's own identity and table.
     */
    private List<? extends NamedItem> getChoiceTableOptions(Field<?> field) {
        String choiceTable = field.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_TABLE);
        String choiceField = field.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_FIELD);

        return fetchChoices(field, choiceField, choiceTable);
    }

    /**
     * Fallback source: the element is the field identity and the table is the field's table
     * property.
     */
    private List<? extends NamedItem> getOptionsFromCurrentTable(Field<?> field) {
        String currentField = field.getIdentity();
        String currentTable = field.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_TABLE);

        return fetchChoices(field, currentField, currentTable);
    }

    /**
     * Builds an ordered list of candidate tables, then queries them one by one until one yields
     * choices. When the context type's ancestor list contains the hierarchy property, the
     * candidates are the type's own table first, then its ancestors. Otherwise the hierarchy
     * property value is the only candidate.
     */
    private List<? extends NamedItem> getOptionsWithTableInheritance(Field<?> field) {
        String typeHierarchy = field.getProperty(ServiceDeskConstants.FIELD_PROPERTY_TYPE_HIERARCHY);
        // The context type's id is used directly as a table name below.
        ValueWithLabel type = getContext().getAttributeChecked(ArtifactFields.TYPE);

        List<String> tableHierarchy = new ArrayList<String>();
        if (type.hasProperty("type-ancestor-list")
                && type.getProperty("type-ancestor-list").contains(typeHierarchy)) {
            tableHierarchy.add(type.getId());
            tableHierarchy.addAll(getAncestorTables(field, type));
        } else {
            // With no matching ancestor list, the hierarchy property value itself is the single
            // table queried.
            tableHierarchy.add(typeHierarchy);
        }

        List<? extends NamedItem> options = new ArrayList<>();

        // Stops at the first table that returns any choice, so a child table's choices hide its
        // ancestors'. For example, with [child, parent], an empty result for child leads to a
        // query of parent, while a non-empty one ends the loop. If every table is empty, an empty
        // list is returned.
        for (int ancestor = 0; ancestor < tableHierarchy.size() && options.isEmpty(); ancestor++) {
            options = fetchChoices(field, field.getIdentity(), tableHierarchy.get(ancestor));
        }

        return options;
    }

    /**
     * Gets the type's ancestor tables from ServiceDeskTypeProcessor and checks that the field's
     * table belongs to the type's chain before any query runs.
     */
    private List<String> getAncestorTables(Field<?> field, ValueWithLabel type) {
        List<String> ancestors = ServiceDeskTypeProcessor.getAncestorTables(type);
        String fieldTable = field.getPropertyChecked(ServiceDeskConstants.FIELD_PROPERTY_TABLE);

        validateFieldTableWithAncestors(field, type, ancestors, fieldTable);

        return ancestors;
    }

    /**
     * Throws IllegalStateException only when the type has an ancestor list and fieldTable matches
     * neither the type id nor any ancestor; a type without that property always passes.
     */
    void validateFieldTableWithAncestors(Field<?> field, ValueWithLabel type, List<String> ancestors,
            String fieldTable) {
        if (type.hasProperty("type-ancestor-list") && !fieldTable.equals(type.getId())
                && !ancestors.contains(fieldTable)) {
            throw new IllegalStateException(MessageFormat.format(
                    "Expected field {0} from table [{1}] to come from an ancestor table, one of {2}",
                    field.logIdentity(), fieldTable, ancestors));
        }
    }

    /**
     * A new query operation is built on every call, so each hierarchy step is a separate doGet
     * against Choice records.
     */
    private List<? extends NamedItem> fetchChoices(Field<?> field, String fieldId, String table) {
        String queryString = getQueryParams(field, fieldId, table);
        return new ServiceDeskQueryOperation<>(client, queryString, new Choice()).doGet();
    }

    /**
     * Builds an encoded query in which ^ joins conditions. For example, table incident, field
     * state and language en give name=incident^element=state^language=en.
     */
    private String getQueryParams(Field<?> field, String fieldId, String table) {
        String language = getLanguage();
        String dependentValue = getDependentValue(field);

        if (dependentValue == null) {
            return MessageFormat.format("name={0}^element={1}^language={2}", table, fieldId, language);
        } else {
            // With a dependent value d, this appends dependent_value=d^ORdependent_value=, so
            // choices tied to d and choices with an empty dependent value both match.
            return MessageFormat.format("name={0}^element={1}^language={2}^dependent_value={3}^ORdependent_value=",
                    table, fieldId, language, dependentValue);
        }
    }

    /**
     * Reads the repository's language state; a null or empty value becomes en, so every query
     * carries a language.
     */
    private String getLanguage() {
        String language = repositoryStateProvider.get().get(ServiceDeskRepositoryStateKeys.LANGUAGE);
        if (Strings.isNullOrEmpty(language)) {
            return "en";
        }
        return language;
    }

    /**
     * Returns the id of the value currently set on the field this one depends on. Returns null
     * when there is no dependency, when the dependency is the type field, or when no value is set
     * yet.
     */
    private @Nullable String getDependentValue(Field<?> field) {
        Field<?> dependsOn = field.dependsOn();
        if (dependsOn == null || dependsOn.equals(ServiceDeskFields.TYPE)) {
            // A dependency on the type does not contribute a dependent value
            return null;
        }

        // The cast assumes the parent attribute holds a ValueWithLabel; its id, not its label,
        // goes into the query.
        ValueWithLabel dependsOnValue = (ValueWithLabel) getContext().getAttribute(dependsOn);
        if (dependsOnValue != null) {
            return dependsOnValue.getId();
        }

        return null;
    }

    /**
     * Both properties must be present; a field with only one falls through to the hierarchy or
     * current-table path.
     */
    private boolean isForeignChoiceTable(Field<?> field) {
        return field.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_TABLE)
                && field.hasProperty(ServiceDeskConstants.FIELD_PROPERTY_CHOICE_FIELD);
    }

    /**
     * True only when the field has a type-ancestor-list property and a non-empty hierarchy
     * property whose text contains the field's table property value.
     */
    private boolean hasValidTableHierarchy(Field<?> field) {
        String hierarchy = field.getProperty(ServiceDeskConstants.FIELD_PROPERTY_TYPE_HIERARCHY);

        return field.hasProperty("type-ancestor-list") && hierarchy != null && !hierarchy.isEmpty()
                && hierarchy.contains((CharSequence) field.getProperty(ServiceDeskConstants.FIELD_PROPERTY_TABLE));

    }
}
