package com.selvovo.artifacts.serialization.types;

import com.google.common.collect.ImmutableBiMap;
import com.selvovo.artifacts.types.ArtifactLink;
import com.selvovo.artifacts.types.Attachment;
import com.selvovo.artifacts.types.Comment;
import com.selvovo.artifacts.types.ContainerLink;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.PersonHandle;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;
import com.selvovo.artifacts.types.WebLink;
import com.selvovo.artifacts.types.Worklog;
import com.selvovo.artifacts.types.testmanagement.TestStep;

import java.net.URI;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;

/**
 * Maps the Java types of field values to short type names and back. Types without a short name are
 * named by their class name.
 */
public class FieldTypeMapper {
	private static final FieldTypeMapper INSTANCE = new FieldTypeMapper();

	/**
	 * The names end up in stored JSON: renaming one makes earlier output fall back to
	 * Class.forName and fail. Each name and each class may appear only once, or build() throws.
	 */
	private final ImmutableBiMap<String, Class<?>> typesByName = ImmutableBiMap.<String, Class<?>> builder()
			.put("string", String.class)
			.put("long", Long.class)
			.put("double", Double.class)
			.put("boolean", Boolean.class)
			.put("date", Date.class)
			.put("uri", URI.class)
			.put("list", List.class)
			.put("duration", Duration.class)
			.put("richText", RichText.class)
			.put("valueWithLabel", ValueWithLabel.class)
			.put("personHandle", PersonHandle.class)
			.put("artifactLink", ArtifactLink.class)
			.put("containerLink", ContainerLink.class)
			.put("attachment", Attachment.class)
			.put("comment", Comment.class)
			.put("webLink", WebLink.class)
			.put("worklog", Worklog.class)
			.put("testStep", TestStep.class)
			.put("revision", Revision.class)
			.put("proxySettings", ProxySettings.class)
			.put("throttlingSettings", ThrottlingSettings.class)
			.build();

	public static FieldTypeMapper getInstance() {
		return INSTANCE;
	}

	public String getTypeNameFromJavaType(Class<?> type) {
		// Lookup is by exact class, so a subclass gets its class name; an ArrayList is written as
		// java.util.ArrayList, not list.
		String name = typesByName.inverse().get(type);
		return name != null ? name : type.getName();
	}

	public Class<?> getJavaTypeFromTypeName(String typeName) {
		Class<?> type = typesByName.get(typeName);
		if (type != null) {
			return type;
		}
		try {
			// Loads without running static initializers, through this class's loader; an unknown
			// name becomes an IllegalArgumentException.
			return Class.forName(typeName, false, FieldTypeMapper.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new IllegalArgumentException(MessageFormat.format("Unknown type name \"{0}\"", typeName), e);
		}
	}
}
