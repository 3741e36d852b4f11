package com.selvovo.internal.hub.artifactevent.sql.serialization;

import com.selvovo.hub.activity.Activity;
import com.selvovo.hub.sql.serialization.SerializationService;
import com.selvovo.hub.sql.serialization.StringCompressionService;
import com.selvovo.services.activity.ActivitySerializer;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Stored activity text is the {@link ActivitySerializer} form, compressed.
 */
@Component
public class SqlActivitySerializationService extends SerializationService<Activity> {

	@Inject
	public SqlActivitySerializationService(StringCompressionService compressionService,
			ActivitySerializer delegate) {
		// Stored text was written in this form, so swapping the delegate changes how existing rows
		// are read back.
		super(compressionService, delegate);
	}
}
