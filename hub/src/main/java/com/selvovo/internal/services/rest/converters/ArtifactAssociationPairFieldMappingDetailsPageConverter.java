/*
 * Turns a list of field-mapping details into one REST page. Each detail's left and right fields
 * become RestFields whose type name comes from ValueTypeService. Absent left or right values
 * become null, and the mapping direction is matched to the REST enum by name. The converted list
 * then goes to Page.from with the offset and page size, and the page's total, offset and items
 * make up the REST result.
 */
package com.selvovo.internal.services.rest.converters;

import com.selvovo.artifacts.schema.Field;
import com.selvovo.hub.association.ArtifactAssociationPairFieldMappingDetails;
import com.selvovo.hub.model.Page;
import com.selvovo.hub.type.ValueTypeService;
import com.selvovo.services.rest.model.RestArtifactAssociationPairFieldMappingDetails;
import com.selvovo.services.rest.model.RestArtifactAssociationPairFieldMappingDetailsPage;
import com.selvovo.services.rest.model.RestField;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ArtifactAssociationPairFieldMappingDetailsPageConverter {

	private final ValueTypeService valueTypeService;

	@Inject
	ArtifactAssociationPairFieldMappingDetailsPageConverter(ValueTypeService valueTypeService) {
		this.valueTypeService = valueTypeService;
	}

	/**
	 * Every detail in the list is converted before Page.from receives the offset and pageSize.
	 */
	public RestArtifactAssociationPairFieldMappingDetailsPage toRest(int offset, int pageSize,
			List<ArtifactAssociationPairFieldMappingDetails> details) {

		List<RestArtifactAssociationPairFieldMappingDetails> restDetails = details.stream()
				.map(detail -> convertToRestDetails(detail)).collect(Collectors.toList());

		Page<RestArtifactAssociationPairFieldMappingDetails> page = Page.from(restDetails, offset, pageSize);

		return new RestArtifactAssociationPairFieldMappingDetailsPage(page.getTotal(), page.getOffset(),
				page.getItems());
	}

	private RestArtifactAssociationPairFieldMappingDetails convertToRestDetails(
			ArtifactAssociationPairFieldMappingDetails detail) {
		RestField leftField = convertToRestField(detail.getLeftField());
		RestField rightField = convertToRestField(detail.getRightField());
		Object leftValue = detail.getLeftValue().orElse(null);
		Object rightValue = detail.getRightValue().orElse(null);
		// The direction's toString must equal a RestPairFieldMappingDirection constant name;
		// otherwise valueOf throws IllegalArgumentException.
		return new RestArtifactAssociationPairFieldMappingDetails(leftField, leftValue, rightField, rightValue,
				RestArtifactAssociationPairFieldMappingDetails.RestPairFieldMappingDirection
						.valueOf(detail.getDirection().toString()));
	}

	/**
	 * A field becomes its identity, its label and the type name that ValueTypeService reports for
	 * it.
	 */
	private RestField convertToRestField(Field<?> field) {
		return new RestField(field.getIdentity(), field.getLabel(), valueTypeService.getTypeName(field));
	}
}
