/*
 * Turns each page of search results into partial artifacts. For every item it makes a fresh
 * builder and runs the generic entity conversion on it. It then sets record ID, type and revision
 * before passing the builder to the search visitor.
 */
package com.selvovo.connector.cherwell.servicemanagement.search;

import com.selvovo.artifacts.rest.data.PageVisitor;
import com.selvovo.artifacts.schema.ArtifactFields;
import com.selvovo.artifacts.spi.artifact.PartialArtifactBuilder;
import com.selvovo.artifacts.spi.artifact.SearchArtifactOperation;
import com.selvovo.artifacts.spi.conversion.Conversions;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConversion;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.cherwell.servicemanagement.convert.ServiceManagementToEntityConverter;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObject;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjectField;
import com.selvovo.connector.cherwell.servicemanagement.model.BusinessObjects;
import com.selvovo.connector.cherwell.servicemanagement.schema.ServiceManagementFieldTemplates;

import java.util.function.Supplier;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Responsible for converting a page of search results to partial artifacts.
 */
public class ServiceManagementSearchPageVisitor extends PageVisitor<BusinessObjects> {

	/**
	 * Receives one builder per converted item.
	 */
	private final SearchArtifactOperation.SearchResultVisitor visitor;
	/**
	 * Type applied to every item, since results do not carry it.
	 */
	private final ValueWithLabel type;
	private final Supplier<PartialArtifactBuilder> builderSupplier;
	private final Conversions conversions;
	/**
	 * Id of the field whose value becomes the revision, the modified field's id.
	 */
	private final String revisionFieldId;

	public ServiceManagementSearchPageVisitor(SearchArtifactOperation.SearchResultVisitor visitor, ValueWithLabel type,
			Supplier<PartialArtifactBuilder> builderSupplier, Conversions conversions, String revisionFieldId) {
		this.visitor = visitor;
		this.type = type;
		this.builderSupplier = builderSupplier;
		this.conversions = conversions;
		this.revisionFieldId = revisionFieldId;
	}

	@Override
	public void acceptResponse(BusinessObjects response) {
		// Items are converted and passed on one at a time, in page order.
		for (BusinessObject item : response.getBusinessObjects()) {
			PartialArtifactBuilder builder = builderSupplier.get();
			convertOntoBuilder(item, builder);
			visitor.accept(builder);
		}
	}

	private void convertOntoBuilder(BusinessObject item, PartialArtifactBuilder builder) {
		// The generic field conversion runs first. Record ID, type and revision are applied after
		// it.
		new ServiceManagementToEntityConverter<>(conversions, builder, item).convert();
		ToEntityValueConversion forEntity = conversions.forEntity(builder);
		forEntity.convert(item.getRecordIdChecked()).applyTo(ServiceManagementFieldTemplates.RECORD_ID);
		forEntity.convert(type).as(ValueWithLabel.class).applyTo(ArtifactFields.TYPE);
		forEntity.convert(getRevision(item)).applyTo(ArtifactFields.REVISION);
	}

	/**
	 * Returns the value of the first field whose id equals the revision field id, or null if the
	 * item lacks that field.
	 */
	@Nullable
	private String getRevision(BusinessObject item) {
		return item.getFields().stream()
				.filter(f -> revisionFieldId.equals(f.getFieldId()))
				.map(BusinessObjectField::getValue)
				.findFirst()
				.orElse(null);
	}

}
