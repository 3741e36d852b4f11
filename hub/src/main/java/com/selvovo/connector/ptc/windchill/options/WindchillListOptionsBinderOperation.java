/*
 * Registers which options operation serves which field in each context the framework asks about.
 * Schema scopes, search definitions and containments get only the shared bindings: type field to
 * WindchillListTypesOperation, project field to WindchillListProductOptionsOperations. For a
 * concrete artifact it also binds every other ValueWithLabel field of the artifact's schema to
 * WindchillListFieldOptionsOperation.
 */
package com.selvovo.connector.ptc.windchill.options;

import com.selvovo.artifacts.Artifact;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.Containment;
import com.selvovo.artifacts.SearchDefinition;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.schema.FieldPredicates;
import com.selvovo.artifacts.spi.ListFieldOptionsOperationBinder;
import com.selvovo.artifacts.spi.artifact.ListArtifactFieldOptionsOperationBinderOperation;
import com.selvovo.artifacts.types.ValueWithLabel;

public class WindchillListOptionsBinderOperation extends ListArtifactFieldOptionsOperationBinderOperation {

    @Override
    protected void bindListFieldOptionsOperations(ArtifactSchemaScope artifactSchemaScope,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Artifact artifact, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
        // Type and project fields are ValueWithLabel too, so they are filtered out here to keep
        // the bindings from bindCommonFields rather than bind them a second time.
        Iterable<Field<?>> vwlFields = FieldIterable.from(artifact.getSchema().getFields())
                .filter(FieldPredicates.<ValueWithLabel> ofType(ValueWithLabel.class))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.TYPE)))
                .filter(FieldPredicates.not(FieldPredicates.fieldTemplate(ArtifactFields.PROJECT))).toList();

        for (Field<?> field : vwlFields) {
            binder.bind(WindchillListFieldOptionsOperation.class, field);
        }

    }

    @Override
    protected void bindListFieldOptionsOperations(SearchDefinition searchDefinition,
            ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    @Override
    protected void bindListFieldOptionsOperations(Containment containment, ListFieldOptionsOperationBinder binder) {
        bindCommonFields(binder);
    }

    /**
     * Called first by each overload, so the type and project bindings are present in every
     * context.
     */
    private void bindCommonFields(ListFieldOptionsOperationBinder binder) {
        binder.bind(WindchillListTypesOperation.class, ArtifactFields.TYPE);
        binder.bind(WindchillListProductOptionsOperations.class, ArtifactFields.PROJECT);
    }
}
