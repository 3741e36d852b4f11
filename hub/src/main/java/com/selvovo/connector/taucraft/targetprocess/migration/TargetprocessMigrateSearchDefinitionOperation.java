/*
 * Migrates a search definition by carrying Process, Project and Team into the new schema, in that
 * order. Each step is skipped when the new schema lacks the field. It throws NullPointerException
 * when the new schema has the field but the old one does not.
 */
package com.selvovo.connector.taucraft.targetprocess.migration;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.types.ValueWithLabel;

public class TargetprocessMigrateSearchDefinitionOperation extends TargetprocessMigrateEntityOperation<SearchDefinition> {

    @Override
    protected void migrate(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        migrateProcessField(oldEntity, migratedEntity);
        migrateProjectField(oldEntity, migratedEntity);
        migrateTeamField(oldEntity, migratedEntity);
    }

    @SuppressWarnings("unchecked")
    private void migrateProjectField(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        Field<ValueWithLabel> newProjectField = migratedEntity.getSchema().getField(ArtifactFields.PROJECT);
        if (newProjectField != null) {
            Field<ValueWithLabel> oldProjectField = Preconditions.checkNotNull(
                    oldEntity.getSchema().getField(ArtifactFields.PROJECT),
                    "Migration expects source schema to contain the project field.");

            // Only the id of the old project value is carried over; the label comes from whatever
            // the new field's options give for that id.
            ValueWithLabel oldValue = oldEntity.getAttributeChecked(oldProjectField);
            ValueWithLabel newValue = optionsProvider.getOptions(migratedEntity, newProjectField).getOrCreateById(
                    oldValue.getId());
            migratedEntity.setAttribute(newProjectField, newValue);
        }
    }

    private void migrateTeamField(SearchDefinition oldEntity, MutableEntity migratedEntity) {
        // Team is looked up by the identity "Team" on both schemas, not by a shared field constant
        // like Project.
        Field<ValueWithLabel> newTeamField = migratedEntity.getSchema()
                .getFieldByIdentity("Team");
        if (newTeamField != null) {
            Field<ValueWithLabel> oldTeamField = Preconditions.checkNotNull(
                    oldEntity.getSchema().getFieldByIdentity("Team"),
                    "Migration expects source schema to contain the team field.");
            // Team is set straight from the old attribute, without going through the options
            // provider as Project does.
            migratedEntity.setAttribute(newTeamField, oldEntity.getAttribute(oldTeamField));
        }
    }

}
