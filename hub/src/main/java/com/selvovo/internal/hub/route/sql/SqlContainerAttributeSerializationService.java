/*
 * Converts container attribute lists to and from the string stored in the route activity attribute
 * columns. serialize runs entity serialization and then compression, while deserialize
 * decompresses first and then deserializes, so the two steps must stay in mirror order.
 */
package com.selvovo.internal.hub.route.sql;

import com.google.gson.reflect.TypeToken;
import com.selvovo.hub.integration.route.ContainerAttribute;
import com.selvovo.hub.serialization.EntitySerializationService;
import com.selvovo.hub.sql.serialization.StringCompressionService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

/**
 * Handles serialization of container attributes for storage.
 * 
 */
@Component
public class SqlContainerAttributeSerializationService {

	private final StringCompressionService compressionService;
	private final EntitySerializationService entitySerializationService;

	@Inject
	public SqlContainerAttributeSerializationService(StringCompressionService compressionService,
			EntitySerializationService entitySerializationService) {
		super();
		this.compressionService = compressionService;
		this.entitySerializationService = entitySerializationService;
	}

	/**
	 * The anonymous TypeToken subclass keeps the ArrayList<ContainerAttribute> element type, which
	 * erasure would otherwise lose, so elements come back as ContainerAttribute.
	 */
	public List<ContainerAttribute> deserialize(String serializedContainerLinks) {
		return entitySerializationService.deserializeWithType(compressionService.decompress(serializedContainerLinks),
				new TypeToken<ArrayList<ContainerAttribute>>() {
				}.getType());
	}

	/**
	 * The caller passes null instead of an empty list, so this only receives lists with entries.
	 */
	public String serialize(List<ContainerAttribute> containerAttributes) {
		return compressionService.compress(entitySerializationService.serialize(containerAttributes));
	}

}
