/*
 * Extends the default entity mapping so that each value transformation also records a person
 * association when one side is a plain person handle and the other a logical one. The overridden
 * transformValue calls the parent first and only then inspects source and target. It stores a pair
 * of person handle and logical handle through the storage service.
 */
package com.selvovo.internal.services.mapping;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.types.LogicalPersonHandle;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.person.PersonAssociationStorageService;
import com.selvovo.hub.scope.ProcessingScope;
import com.selvovo.hub.transform.ValueTransformation;
import com.selvovo.hub.transform.context.ValueTransformationContext;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;
import org.springframework.stereotype.Component;

@Component
@ProcessingScope
class PersonAssociationTrackingEntityMappingService extends DefaultEntityMappingService {

    private final PersonAssociationStorageService personAssociationStorageService;

    @Inject
    PersonAssociationTrackingEntityMappingService(
            EntityMappingContextContextProvider entityMappingContextContextProvider,
            HubContextService contextService, ValueTransformationContextFactory valueTransformationContextProvider,
            EntityAttributeAdapter attributeAdapter, ConstantValueMappingApplier constantValueMappingApplier,
            MappingExceptionService exceptionService, PersonAssociationStorageService personAssociationStorageService,
            FieldDependencyOrderingService fieldDependencyOrderingService,
            EntityMappingsValidationService entityMappingValidationService,
            EntityMappingTargetValidator entityMappingTargetValidator) {
        // All collaborators except the storage service are passed to the parent unchanged.
        super(entityMappingContextContextProvider, contextService, valueTransformationContextProvider, attributeAdapter,
                constantValueMappingApplier, exceptionService, fieldDependencyOrderingService, entityMappingValidationService, entityMappingTargetValidator);
        this.personAssociationStorageService = Preconditions.checkNotNull(personAssociationStorageService);
    }

    @Nullable
    @Override
    protected <S, T> Object transformValue(@Nullable S sourceValue, ValueTransformation<S, T> transformation,
            ValueTransformationContext tranformationContext) {
        Object targetValue = super.transformValue(sourceValue, transformation, tranformationContext);
        // Runs only after the parent returns, so a transformation that throws records nothing; the
        // target value is returned unchanged either way.
        storePersonAssociation(sourceValue, targetValue);
        return targetValue;
    }

    /**
     * Store person association between given values if possible.
     */
    private void storePersonAssociation(@Nullable Object sourceValue, @Nullable Object targetValue) {
        // Both directions are handled, but the stored pair always puts the person handle first and
        // the logical handle second; if both sides are logical, both are plain, or either is null,
        // nothing is stored.
        if (isNonLogicalPersonHandle(sourceValue) && targetValue instanceof LogicalPersonHandle) {
            // checkNotNull cannot fail here because instanceof already excluded null; it only
            // satisfies the package's null analysis.
            personAssociationStorageService.createAssociation((PersonHandle) Preconditions.checkNotNull(sourceValue),
                    (LogicalPersonHandle) targetValue);
        } else if (isNonLogicalPersonHandle(targetValue) && sourceValue instanceof LogicalPersonHandle) {
            personAssociationStorageService.createAssociation((PersonHandle) Preconditions.checkNotNull(targetValue),
                    (LogicalPersonHandle) sourceValue);
        }
    }

    protected boolean isNonLogicalPersonHandle(@Nullable Object value) {
        // Protected, so subclasses can change which values count as the plain side of an
        // association.
        return value instanceof PersonHandle && !(value instanceof LogicalPersonHandle);
    }
}
