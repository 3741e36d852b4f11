/*
 * Resolves element handles for ActivitySettings back to the one settings object held by
 * ActivitySettingsService. A handle resolves only when its id equals the provider's fixed ID. Any
 * other id raises NotFoundException carrying that id, so the provider and resolver must agree on
 * the constant.
 */
package com.selvovo.internal.services.activity;

import com.selvovo.hub.activity.ActivitySettings;
import com.selvovo.hub.activity.ActivitySettingsService;
import com.selvovo.hub.context.ElementHandle;
import com.selvovo.hub.context.ElementHandleResolver;
import com.selvovo.hub.exceptions.NotFoundException;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class ActivitySettingsElementHandleResolver extends ElementHandleResolver<ActivitySettings> {

	private final ActivitySettingsService activityService;

	@Inject
	ActivitySettingsElementHandleResolver(ActivitySettingsService activityService) {
		super(ActivitySettings.class);
		this.activityService = activityService;
	}

	@Override
	public ActivitySettings resolve(ElementHandle handle) throws NotFoundException {
		// String.valueOf in the else branch keeps the message building from depending on the id's
		// type.
		if (handle.getId().equals(ActivitySettingsElementHandleProvider.ID)) {
			return activityService.retrieve();
		} else {
			throw new NotFoundException(String.valueOf(handle.getId()));
		}
	}

}
