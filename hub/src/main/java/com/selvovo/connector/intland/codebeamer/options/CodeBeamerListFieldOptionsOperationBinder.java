/*
 * Chooses which options operation lists the allowed values for each field. In all four contexts
 * (schema scope, artifact, search definition, transition) it binds the project and type list
 * operations to the standard PROJECT and TYPE fields. For artifacts and transitions it also scans
 * the entity's schema: multi-valued fields whose component type is ValueWithLabel get the
 * multi-select operation, and single ValueWithLabel fields other than project and type get the
 * single-select operation. Fields that match neither test get no binding here.
 */
package com.selvovo.connector.intland.codebeamer.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.spi.conditional.ConditionalOperation;
import com.selvovo.artifacts.types.Transition;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.intland.codebeamer.CodeBeamerDoesNotSupportV3;

import java.util.List;
import java.util.Objects;

/**
 * Whether this binder is used depends on the condition class CodeBeamerDoesNotSupportV3.
 */
@ConditionalOperation({CodeBeamerDoesNotSupportV3.class})
public class CodeBeamerListFieldOptionsOperationBinder extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
                                                  ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    // Artifacts and transitions have a concrete schema to walk. The other two contexts bind only
    // the fixed project and type fields.
    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        bindValueWithLabelFields(artifact, binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
                                                  ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Transition transition, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        bindValueWithLabelFields(transition, binder);
    }

    private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(CodeBeamerListProjectsOperation.class, ArtifactFields.PROJECT);
        binder.bind(CodeBeamerListTypesOperation.class, ArtifactFields.TYPE);
    }

    // The multi-value test runs first. A multi-valued ValueWithLabel field therefore always gets
    // the multi-select operation, even when its template is PROJECT or TYPE, because the template
    // exclusion applies only in the else branch.
    private void bindValueWithLabelFields(Entity entity, ListFieldOptionsOperationBinder binder) {

        List<Field<?>> fields = entity.getSchema().getFields();
        for (Field<?> field : fields) {
            if (field.isMultiValue() && ValueWithLabel.class.equals(field.getComponentType())) {
                binder.bind(CodeBeamerMultiValueListFieldOptionsOperation.class, field);
            } else if (isValueWithLabelUnreservedField(field)) {
                binder.bind(CodeBeamerValueWithLabelListFieldOptionsOperation.class, field);
            }
        }
    }

    // Protected so subclasses can change the test. A field of type ValueWithLabel whose template
    // is PROJECT returns false, so it keeps only the binding from bindCommonFields.
    protected boolean isValueWithLabelUnreservedField(Field<?> field) {
        return Objects.equals(ValueWithLabel.class, field.getType())
            && !Objects.equals(field.getFieldTemplate(), ArtifactFields.PROJECT)
            && !Objects.equals(field.getFieldTemplate(), ArtifactFields.TYPE);
    }
}
