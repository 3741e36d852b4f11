/*
 * Builds the options for the type field from Windchill's REST type graph. It loads all descendants
 * of the root typed type once, then for each supported base type adds that base type from the full
 * list plus its descendants from a separate call. Only instantiable types are kept, folder types
 * are tagged as containers, and the result is sorted by label.
 */
package com.selvovo.connector.ptc.windchill.options;

import com.google.common.collect.ImmutableSet;
import com.selvovo.artifacts.exceptions.ConnectorException;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.ListFieldOptionsOperation;
import com.selvovo.artifacts.spi.OptionsOrdering;
import com.selvovo.artifacts.types.StandardOptionTags;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.ValueWithLabelBuilder;
import com.selvovo.connector.ptc.windchill.WindchillTypes;
import com.selvovo.connector.ptc.windchill.model.rest.WindchillType;
import com.selvovo.connector.ptc.windchill.model.rest.WindchillTypesResponse;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.eclipse.jdt.annotation.Nullable;

public class WindchillListTypesOperation extends ListFieldOptionsOperation {

    /**
     * Seven base types; each adds one REST call to every listOptions, on top of the first call for
     * all types.
     */
    private static final Set<WindchillTypes> SUPPORTED_BASE_TYPES = ImmutableSet.of(WindchillTypes.PART,
            WindchillTypes.PROBLEM_REPORT,
            WindchillTypes.CHANGE_NOTICE,
            WindchillTypes.CHANGE_REQUEST,
            WindchillTypes.CHANGE_TASK,
            WindchillTypes.REQUIREMENT,
            WindchillTypes.FOLDER);

    @Inject
    private RestClient restClient;

    @Override
    protected @Nullable List<ValueWithLabel> listOptions(Field<?> field) {
        List<WindchillType> allTypes = restClient.createGet("/v2vgraph/types/wt.type.Typed/descendants")
                .execute(WindchillTypesResponse.class).getPayload().getTypes();
        List<WindchillType> supportedTypes = new ArrayList<>();

        for (WindchillTypes supportedBaseType : SUPPORTED_BASE_TYPES) {
            // The base type comes from the full list, so a base type absent there aborts the whole
            // listing with ConnectorException.
            supportedTypes.add(getTypeFromAllTypes(supportedBaseType, allTypes));

            WindchillTypesResponse typeResponse = restClient.createGet("/v2vgraph/types/{0}/descendants",
                    supportedBaseType.getTypeId()).execute(WindchillTypesResponse.class).getPayload();
            supportedTypes.addAll(typeResponse.getTypes());
        }

        // Nothing is deduplicated, so a type returned for two base types yields two options;
        // non-instantiable types are dropped only here, after all calls.
        return supportedTypes.stream().filter(type -> type.isInstantiable()).map(type -> mapTypeToValueWithLabel(type))
                .collect(Collectors.toList());
    }

    @Override
    protected Comparator<ValueWithLabel> getOptionsOrdering(Field<?> field) {
        return OptionsOrdering.byLabel();
    }

    private WindchillType getTypeFromAllTypes(WindchillTypes baseType, List<WindchillType> allTypes) {
        Optional<WindchillType> matchingType = allTypes.stream()
                .filter(t -> baseType.getFullyQualifiedTypeId().equals(t.getId())).findFirst();
        if (!matchingType.isPresent()) {
            throw new ConnectorException("Expected to find a type matching id " + baseType.getTypeId());
        }
        return matchingType.get();
    }

    private ValueWithLabel mapTypeToValueWithLabel(WindchillType type) {
        ValueWithLabelBuilder builder = ValueWithLabel.builder().id(type.getId()).label(type.getTypeName());
        // Uses a substring test, so any type whose id contains the folder's fully qualified id is
        // tagged as a container, not only the folder type itself.
        if (type.getId().contains(WindchillTypes.FOLDER.getFullyQualifiedTypeId())) {
            builder.tag(StandardOptionTags.CONTAINER_TYPE);
        }
        return builder.create();
    }
}
