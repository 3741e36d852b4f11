/*
 * Stores script models through the generic configuration service base class, keyed by each model's
 * id. Every model passed to create or update first goes through the injected
 * ScriptModelTypePopulator. The base class therefore stores the model the populator returns, with
 * its input and output type fields set, rather than the caller's original.
 */
package com.selvovo.internal.hub.scripting;

import com.google.common.base.Preconditions;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.hub.configuration.AbstractConfigurationService;
import com.selvovo.hub.configuration.ConfigurationManagementService;
import com.selvovo.hub.exceptions.DuplicateEntityException;
import com.selvovo.hub.exceptions.NotFoundException;
import com.selvovo.hub.scripting.ScriptModel;
import com.selvovo.hub.scripting.ScriptModelService;
import com.selvovo.hub.scripting.spi.ScriptModelTypePopulator;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
class DefaultScriptModelService extends AbstractConfigurationService<String, ScriptModel> implements
		ScriptModelService {

	private final ScriptModelTypePopulator typePopulator;

	@Inject
	DefaultScriptModelService(ConfigurationManagementService configurationManagmentService,
			ScriptModelTypePopulator typePopulator) {
		super(configurationManagmentService, ScriptModel.class);
		this.typePopulator = Preconditions.checkNotNull(typePopulator);
	}

	@Override
	protected String getId(ScriptModel model) {
		// The model's id is the key the base class uses to look the model up and to detect
		// duplicates.
		return model.getId();
	}

	@Override
	public void update(ScriptModel scriptModel) throws NotFoundException, ValidationException {
		// The populator runs before the base update, so if it throws ValidationException the base
		// update is never called.
		super.update(typePopulator.setInputOutputTypes(scriptModel));
	}

	@Override
	public void create(ScriptModel scriptModel) throws DuplicateEntityException, ValidationException {
		// As in update, the populated model is the one handed to the base create.
		super.create(typePopulator.setInputOutputTypes(scriptModel));
	}
}
