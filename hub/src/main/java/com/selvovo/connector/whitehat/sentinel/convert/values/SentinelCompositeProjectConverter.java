package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.whitehat.sentinel.model.SentinelVulnerability;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The project of a vulnerability is the asset it was found on, labelled with the asset's name. Null when the
 * vulnerability names no asset.
 */
public class SentinelCompositeProjectConverter implements ToEntityValueConverter<SentinelVulnerability, ValueWithLabel> {

	@Override
	public @Nullable ValueWithLabel toEntityValue(Entity from, Field<ValueWithLabel> to, SentinelVulnerability fromValue) {
		Long assetId = fromValue.getAssetId();
		// Without an asset id no value can be built, so the project is left empty.
		if (assetId == null) {
			return null;
		}
		String label = fromValue.getAssetLabel();
		// The id doubles as the label when none is given. For example, asset 42 with no label
		// gives value "42" labelled "42".
		return ValueWithLabel.create(assetId.toString(), label == null ? assetId.toString() : label);
	}
}
