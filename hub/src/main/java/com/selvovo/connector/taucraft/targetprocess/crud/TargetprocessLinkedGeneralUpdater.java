/*
 * Changes the working copy in place and does nothing when the schema has no `LinkedGeneral` field,
 * when that field is not a single link, or when it is unset. The replacement is taken from any
 * other set field whose identity starts with "Linked".
 */
package com.selvovo.connector.taucraft.targetprocess.crud;

import com.selvovo.artifacts.ArtifactWorkingCopy;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.schema.FieldIterable;
import com.selvovo.artifacts.types.ArtifactLink;

import java.util.Optional;

public class TargetprocessLinkedGeneralUpdater {

    /*
     * Replaces a set "LinkedGeneral" value with the value of any other set "Linked..." link field,
     * or clears it when no such field has a value.
     */
    static void replaceLinkedGeneralValueWithLinkHavingSupportedType(ArtifactWorkingCopy workingCopy) {
        Field<?> linkedGeneralField = workingCopy.getSchema().getFieldByIdentity("LinkedGeneral");
        // Checking the type here makes the unchecked cast below hold.
        if (linkedGeneralField == null || !ArtifactLink.class.equals(linkedGeneralField.getType())) {
            return;
        }

        @SuppressWarnings("unchecked")
        Field<ArtifactLink> typedLinkedGeneralField = (Field<ArtifactLink>) linkedGeneralField;
        ArtifactLink linkedGeneralValue = workingCopy.getAttribute(typedLinkedGeneralField);
        if (linkedGeneralValue == null) {
            return;
        }

        // When several type-specific link fields are set, `findAny` may return any one of them.
        Optional<Field<ArtifactLink>> typeSpecificLinkField = FieldIterable.from(workingCopy.getSchema())
                .type(ArtifactLink.class)
                .fields()
                .stream()
                .filter(field -> isTypeSpecificLinkedFieldHavingValue(field, workingCopy))
                .findAny();
        if (!typeSpecificLinkField.isPresent()) {
            // No other link is set, so the general link is cleared rather than kept.
            workingCopy.setAttribute(linkedGeneralField, null);
            return;
        }

        // The filter above has already shown that this value is non-null.
        ArtifactLink typeSpecificLink = workingCopy.getAttributeChecked(typeSpecificLinkField.get());
        workingCopy.setAttribute(typedLinkedGeneralField, typeSpecificLink);
    }

    private static boolean isTypeSpecificLinkedFieldHavingValue(Field<ArtifactLink> field,
            ArtifactWorkingCopy workingCopy) {
        // "LinkedBug" qualifies when it has a value, "LinkedGeneral" is always excluded, and an
        // identity such as "Parent" never qualifies.
        return field.getIdentity().startsWith("Linked") && !"LinkedGeneral".equals(field.getIdentity())
                && workingCopy.getAttribute(field) != null;
    }
}
