/*
 * Configuration service for script models keyed by their string id. It restates create, which
 * fails on a duplicate, and update, which fails on an unknown model; both also fail on invalid
 * input or unavailable configuration.
 */
package com.selvovo.hub.scripting;

import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.ConfigurationService;
import com.selvovo.hub.configuration.exceptions.ConfigurationUnavailableException;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;

public interface ScriptModelService extends ConfigurationService<String, ScriptModel> {

	@Override
	void create(ScriptModel model) throws DuplicateEntityException, ValidationException,
			ConfigurationUnavailableException;

	@Override
	void update(ScriptModel model) throws NotFoundException, ValidationException, ConfigurationUnavailableException;
}
