/*
 * Converts the legacy free-text timezone into one of the options the connector lists for the
 * current timezone field. The stored string is parsed with java.util.TimeZone; the option with the
 * same id is used if there is one, otherwise the first option with the same rules, and finally
 * GMT.
 */
package com.selvovo.connector.microsoft.projectserver.migration;

import com.selvovo.artifacts.ArtifactConnector;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.MutableEntity;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.connector.microsoft.projectserver.ProjectServerRepositorySchema;

import java.util.TimeZone;

public class ProjectServerMigrateLegacyTimezone {
	private final ArtifactConnector artifactConnector;

	public static boolean hasLegacyTimezoneStringField(ArtifactRepository oldEntity) {
		return oldEntity.getSchema().hasField(ProjectServerLegacyRepositorySchema.TIMEZONE);
	}

	public ProjectServerMigrateLegacyTimezone(ArtifactConnector artifactConnector) {
		this.artifactConnector = artifactConnector;
	}

	public void migrateLegacyTimzone(ArtifactRepository oldEntity, MutableEntity migratedEntity) {
		Options options = artifactConnector.listOptions(migratedEntity, ProjectServerRepositorySchema.TIMEZONE);
		// TimeZone.getTimeZone returns GMT for an id it does not recognise, so a misspelled stored
		// value ends up as GMT.
		TimeZone oldTimeZone = TimeZone
				.getTimeZone(oldEntity.getAttribute(ProjectServerLegacyRepositorySchema.TIMEZONE));
		String id = oldTimeZone.getID();
		// For example, stored "US/Pacific" has no option of its own, but getMatch finds
		// "America/Los_Angeles" because the two have the same rules.
		if (options.getValueById(id) == null) {
			ValueWithLabel newOption = getMatch(options, oldTimeZone);
			migratedEntity.setAttribute(ProjectServerRepositorySchema.TIMEZONE, newOption);
		} else {
			migratedEntity.setAttribute(ProjectServerRepositorySchema.TIMEZONE, options.getValueByIdChecked(id));
		}
	}

	private ValueWithLabel getMatch(Options options, TimeZone oldTimeZone) {
		for (ValueWithLabel option : options) {
			// hasSameRules ignores the id and compares the offset and daylight-saving rules; the
			// first matching option in list order wins.
			if (oldTimeZone.hasSameRules(TimeZone.getTimeZone(option.getId()))) {
				return option;
			}
		}
		return options.getValueByIdChecked("GMT");
	}

}
