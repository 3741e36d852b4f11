package com.selvovo.artifacts.serialization.spi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.selvovo.artifacts.ArtifactRepositoryHandle;
import com.selvovo.artifacts.ArtifactSchemaScope;
import com.selvovo.artifacts.schema.FieldTemplate;
import com.selvovo.artifacts.schema.Options;
import com.selvovo.artifacts.schema.Schema;
import com.selvovo.artifacts.serialization.types.ArtifactRepositoryHandleTypeAdapter;
import com.selvovo.artifacts.serialization.types.ArtifactSchemaScopeTypeAdapter;
import com.selvovo.artifacts.serialization.types.DateTypeAdapter;
import com.selvovo.artifacts.serialization.types.DurationTypeAdapter;
import com.selvovo.artifacts.serialization.types.EntityTypeAdapter;
import com.selvovo.artifacts.serialization.types.FieldTemplateTypeAdapter;
import com.selvovo.artifacts.serialization.types.OptionsTypeAdapter;
import com.selvovo.artifacts.serialization.types.ProxySettingsTypeAdapter;
import com.selvovo.artifacts.serialization.types.RevisionTypeAdapter;
import com.selvovo.artifacts.serialization.types.RichTextTypeAdapter;
import com.selvovo.artifacts.serialization.types.SchemaTypeAdapter;
import com.selvovo.artifacts.serialization.types.ThrottlingSettingsTypeAdapter;
import com.selvovo.artifacts.serialization.types.ValueWithLabelTypeAdapter;
import com.selvovo.artifacts.types.Duration;
import com.selvovo.artifacts.types.ProxySettings;
import com.selvovo.artifacts.types.Revision;
import com.selvovo.artifacts.types.RichText;
import com.selvovo.artifacts.types.ThrottlingSettings;
import com.selvovo.artifacts.types.ValueWithLabel;

import java.util.Date;
import java.util.function.Function;

/**
 * Configures a {@link GsonBuilder} with the adapters for the SDK types that need no connector:
 * schemas, field templates, options, repository handles, artifact schema scopes, the types of field
 * values and dates. Artifacts and artifact handles need a connector registry: see
 * {@link TypeAdapterFactories}.
 */
public class GsonBuilderConfigurator {

	/**
	 * Stateless; create() returns a fresh instance on each call.
	 */
	private GsonBuilderConfigurator() {
	}

	public static GsonBuilderConfigurator create() {
		return new GsonBuilderConfigurator();
	}

	public void configure(GsonBuilder gsonBuilder) {
		// A hierarchy adapter, so subclasses of Date such as java.sql.Timestamp use it too.
		gsonBuilder.registerTypeHierarchyAdapter(Date.class, new DateTypeAdapter());
		// Registered for the exact type only; a subclass of Duration does not match.
		gsonBuilder.registerTypeAdapter(Duration.class, new DurationTypeAdapter());
		// This adapter does not need the Gson, so the factory ignores it.
		register(gsonBuilder, Revision.class, gson -> new RevisionTypeAdapter());
		// The remaining adapters get the Gson being built, so nested values go through this same
		// configuration.
		register(gsonBuilder, RichText.class, RichTextTypeAdapter::new);
		register(gsonBuilder, ValueWithLabel.class, ValueWithLabelTypeAdapter::new);
		register(gsonBuilder, ProxySettings.class, ProxySettingsTypeAdapter::new);
		register(gsonBuilder, ThrottlingSettings.class, ThrottlingSettingsTypeAdapter::new);
		register(gsonBuilder, Options.class, OptionsTypeAdapter::new);
		register(gsonBuilder, Schema.class, SchemaTypeAdapter::new);
		register(gsonBuilder, FieldTemplate.class, FieldTemplateTypeAdapter::new);
		register(gsonBuilder, ArtifactRepositoryHandle.class, ArtifactRepositoryHandleTypeAdapter::new);
		register(gsonBuilder, ArtifactSchemaScope.class, ArtifactSchemaScopeTypeAdapter::new);
		// Registered last, so Gson asks these factories before the ones registered above.
		for (AbstractTypeAdapterFactory factory : EntityTypeAdapter.factories()) {
			gsonBuilder.registerTypeAdapterFactory(factory);
		}
	}

	private static void register(GsonBuilder gsonBuilder, Class<?> type,
			Function<Gson, ? extends TypeAdapter<?>> adapter) {
		// A factory rather than a fixed adapter, because the adapters need the Gson being created.
		// It also covers subtypes of the type.
		gsonBuilder.registerTypeAdapterFactory(new AbstractTypeAdapterFactory(type) {

			@Override
			protected TypeAdapter<?> createTypeAdapter(Gson gson) {
				return adapter.apply(gson);
			}
		});
	}
}
