/*
 * Provides an application-scoped entity mapping service whose behaviour comes entirely from
 * DefaultEntityMappingService. It only adds the @ApplicationScope and @Component annotations, so
 * that Spring creates it in that scope. The constructor passes its nine collaborators unchanged to
 * the superclass, so any change to the superclass constructor signature has to be repeated here.
 */
package com.selvovo.internal.services.mapping;

import com.selvovo.hub.context.HubContextService;
import com.selvovo.hub.mapping.ValueTransformationContextFactory;
import com.selvovo.hub.scope.ApplicationScope;

import org.springframework.stereotype.Component;

@ApplicationScope
@Component
public class ApplicationScopeEntityMappingService extends DefaultEntityMappingService {
    ApplicationScopeEntityMappingService(EntityMappingContextContextProvider entityMappingContextContextProvider,
            HubContextService contextService, ValueTransformationContextFactory valueTransformationContextProvider,
            EntityAttributeAdapter attributeAdapter, ConstantValueMappingApplier constantValueMappingApplier,
            MappingExceptionService exceptionService, FieldDependencyOrderingService fieldDependencyOrderingService,
            EntityMappingsValidationService entityMappingValidationService,
            EntityMappingTargetValidator entityMappingTargetValidator) {
        super(entityMappingContextContextProvider, contextService, valueTransformationContextProvider, attributeAdapter,
                constantValueMappingApplier, exceptionService, fieldDependencyOrderingService,
                entityMappingValidationService, entityMappingTargetValidator);
    }
}
