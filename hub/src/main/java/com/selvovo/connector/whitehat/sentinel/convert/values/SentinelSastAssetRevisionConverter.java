package com.selvovo.connector.whitehat.sentinel.convert.values;

import com.selvovo.artifacts.Entity;
import com.selvovo.artifacts.schema.Field;
import com.selvovo.artifacts.spi.conversion.ToEntityValueConverter;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.connector.whitehat.sentinel.model.SentinelSastAsset;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The revision of an application, made of the modification time, scan status and tags as the server sends them, so a change to any of them is a new revision.
 */
public class SentinelSastAssetRevisionConverter implements ToEntityValueConverter<SentinelSastAsset, Revision> {

	@Override
	public @Nullable Revision toEntityValue(Entity from, Field<Revision> to, SentinelSastAsset fromValue) {
		// Each part is the text the server sent. Changing which parts are added, or their order,
		// changes the revision of every application.
		return Revision.composite().add(fromValue.getString("modified")).add(fromValue.getString("assetScanStatus")).add(fromValue.getString("tags")).create();
	}
}
