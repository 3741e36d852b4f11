/*
 * Turns the annotations on a configuration class's accessors into integrity constraints: each
 * @References accessor gives a referential constraint and each @Unique accessor gives a unique
 * constraint. Accessors come from MethodDiscovery, which walks the class and its superclasses
 * below Object. The type service also resolves each reference's target class to its
 * ConfigurationType.
 */
package com.selvovo.internal.hub.configuration.types;

import com.google.common.base.Preconditions;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;
import com.selvovo.hub.configuration.LabelProvider;
import com.selvovo.hub.configuration.annotations.References;
import com.selvovo.hub.configuration.annotations.Unique;
import com.selvovo.hub.configuration.constraints.ConfigurationIntegrityConstraint;
import com.selvovo.internal.hub.configuration.reflection.MethodDiscovery;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Creates constraints from the annotations on the accessors of configuration types.
 */
@Component
class AnnotationBasedConfigurationIntegrityConstraintFactory {

	private final ConfigurationTypeService configurationTypes;
	private final LabelProvider labelProvider;

	@Inject
	AnnotationBasedConfigurationIntegrityConstraintFactory(final ConfigurationTypeService configurationTypes,
			LabelProvider labelProvider) {
		this.configurationTypes = Preconditions.checkNotNull(configurationTypes);
		this.labelProvider = Preconditions.checkNotNull(labelProvider);
	}

	public List<ConfigurationIntegrityConstraint> calculateConstraints(ConfigurationType configurationType) {
		Preconditions.checkNotNull(configurationType);

		List<ConfigurationIntegrityConstraint> constraints = new ArrayList<>();

		// Only public, non-static, no-argument get/is accessors are seen. When a subclass
		// overrides an accessor, the subclass method comes first and the superclass one is skipped
		// by name, so only annotations on the subclass method count.
		for (Method accessor : new MethodDiscovery().discoverAccessors(configurationType.getConfigurationClass())) {
			References references = accessor.getAnnotation(References.class);
			if (references != null) {
				constraints.add(createReferentialIntegrityConstraint(configurationType, accessor, references));
			}
			// This is not an else branch: an accessor carrying both annotations yields two
			// constraints, with the referential one first.
			Unique unique = accessor.getAnnotation(Unique.class);
			if (unique != null) {
				constraints.add(createUniqueConstraint(configurationType, accessor));
			}
		}
		return constraints;
	}

	private ConfigurationIntegrityConstraint createUniqueConstraint(ConfigurationType configurationType,
			Method accessor) {
		return new ReflectiveUniqueConfigurationIntegrityConstraint<>(configurationType, accessor);
	}

	private ConfigurationIntegrityConstraint createReferentialIntegrityConstraint(ConfigurationType configurationType,
			Method accessor, References references) {
		// references.target() is looked up in ConfigurationTypeService, and both delete
		// consequences are passed through unchanged.
		return new ReflectiveReferentialIntegrityConstraint<>(configurationTypes, configurationType, accessor,
				configurationTypes.getConfigurationType(references.target()),
				references.targetDeleteConsequence(), references.sourceDeleteConsequence(),
				labelProvider);
	}

}
