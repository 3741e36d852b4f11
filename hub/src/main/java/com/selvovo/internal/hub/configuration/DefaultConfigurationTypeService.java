/*
 * Looks up ConfigurationType instances in an injected set, which is held as an ImmutableSet.
 * Lookups are by exact configuration class, by id, or by the least or most specific type whose
 * class is the given class or one of its supertypes. Each lookup scans the set in order and throws
 * IllegalArgumentException when nothing matches.
 */
package com.selvovo.internal.hub.configuration;

import static com.google.common.base.Preconditions.checkNotNull;

import com.google.common.collect.ImmutableSet;
import com.selvovo.hub.configuration.ConfigurationType;
import com.selvovo.hub.configuration.ConfigurationTypeService;

import java.text.MessageFormat;
import java.util.Set;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Default {@link ConfigurationTypeService} implementation that materializes the set of all {@link ConfigurationType ConfigurationTypes} from Spring. 
 * 
 */
@Component
public class DefaultConfigurationTypeService implements ConfigurationTypeService {
	private final Set<ConfigurationType> types;

	@Inject
	public DefaultConfigurationTypeService(Set<ConfigurationType> types) {
		// The defensive copy is also what getTypes returns, so callers cannot change the set of
		// types.
		this.types = ImmutableSet.copyOf(checkNotNull(types));
	}
	
	@Override
	public <T> ConfigurationType getConfigurationType(Class<T> classOfConfiguration) {
		checkNotNull(classOfConfiguration, "Must provide classOfConfiguration");
		
		// Matches by class equality only; if several types share a class, the first in iteration
		// order wins.
		for (ConfigurationType type : types) {
			if (classOfConfiguration.equals(type.getConfigurationClass())) {
				return type;
			}
		}
		// else
		throw classHasNoConfigurationTypeException(classOfConfiguration);
	}

	@Override
	public <T> ConfigurationType getLeastSpecificConfigurationType(Class<T> classOfConfiguration) {
		checkNotNull(classOfConfiguration, "Must provide classOfConfiguration");
		
		// Among the types assignable from the class, keep the one whose class is a supertype of the current candidate.
		ConfigurationType candidate = null;
		for (ConfigurationType type : types) {
			// For classes A ⊇ B ⊇ C and a query for C, the types for A, B and C all qualify, and A
			// is kept in any order. Types whose classes are not in one chain, such as two
			// unrelated interfaces, give a result that depends on iteration order.
			if (type.getConfigurationClass().isAssignableFrom(classOfConfiguration)) {
				if (candidate == null || type.getConfigurationClass().isAssignableFrom(candidate.getConfigurationClass())) {
					candidate = type;
				}
			}
		}

		if (candidate == null) {
			throw classHasNoConfigurationTypeException(classOfConfiguration);
		}
		// else
		return candidate;
	}
	
	@Override
	public <T> ConfigurationType getMostSpecificConfigurationType(Class<T> classOfConfiguration) {
		checkNotNull(classOfConfiguration, "Must provide classOfConfiguration");
		
		// Among the types assignable from the class, keep the one whose class is a subtype of the current candidate.
		ConfigurationType candidate = null;
		for (ConfigurationType type : types) {
			// With the same A ⊇ B ⊇ C example, this keeps C, the narrowest qualifying class.
			if (type.getConfigurationClass().isAssignableFrom(classOfConfiguration)) {
				if (candidate == null || candidate.getConfigurationClass().isAssignableFrom(type.getConfigurationClass())) {
					candidate = type;
				}
			}
		}

		if (candidate == null) {
			throw classHasNoConfigurationTypeException(classOfConfiguration);
		}
		// else
		return candidate;
	}

    @Override
    public ConfigurationType getConfigurationType(String typeId) {
        checkNotNull(typeId);

        for (ConfigurationType type : types) {
            // Ids are compared with equals, so the match is exact and case-sensitive.
            if (type.getId().equals(typeId)) {
                return type;
            }
        }
        // else
        throw new IllegalArgumentException(MessageFormat.format("No ConfigurationType with id={0}", typeId));
    }

    @Override
    public Set<ConfigurationType> getTypes() {
    	return types;
    }

	private IllegalArgumentException classHasNoConfigurationTypeException(Class<?> classOfType) {
		// The message uses the fully qualified class name.
		return new IllegalArgumentException(MessageFormat.format(
				"Class {0} has no corresponding ConfigurationType", classOfType.getName()));
	}


}
