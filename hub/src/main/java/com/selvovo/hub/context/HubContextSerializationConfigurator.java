/*
 * Teaches Gson to serialize hub contexts, element handles and Class values by registering the
 * injected adapter factories and a ClassTypeAdapter on a builder. It is a Spring component
 * implementing SerializationConfigurator. Gson applies builder settings only when create is
 * called, so configure must run before the Gson instance is built.
 */
package com.selvovo.hub.context;

import com.google.common.base.Preconditions;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapterFactory;
import com.selvovo.hub.serialization.SerializationConfigurator;
import com.selvovo.internal.hub.context.serialization.ClassTypeAdapter;
import com.selvovo.internal.hub.context.serialization.ElementHandleTypeAdapter;
import com.selvovo.internal.hub.context.serialization.HubContextTypeAdapter;

import javax.inject.Inject;

import org.springframework.stereotype.Component;

@Component
public class HubContextSerializationConfigurator implements SerializationConfigurator {

    private final TypeAdapterFactory hubContextTypeAdapterFactory;
    private final TypeAdapterFactory elementHandleTypeAdapterFactory;
    
    /**
     * Package-private constructor; Spring injects both adapter factories.
     */
    @Inject
    HubContextSerializationConfigurator(HubContextTypeAdapter.Factory hubContextTypeAdapterFactory,
    		ElementHandleTypeAdapter.Factory elementHandleTypeAdapterFactory) {
        this.hubContextTypeAdapterFactory = Preconditions.checkNotNull(hubContextTypeAdapterFactory);
        this.elementHandleTypeAdapterFactory = Preconditions.checkNotNull(elementHandleTypeAdapterFactory);
    }
    @Override
    public void configure(GsonBuilder gsonBuilder) {
        gsonBuilder.registerTypeAdapterFactory(hubContextTypeAdapterFactory);
        gsonBuilder.registerTypeAdapterFactory(elementHandleTypeAdapterFactory);
        // Gson refuses to serialize java.lang.Class by default, so Class values need this adapter.
        gsonBuilder.registerTypeHierarchyAdapter(Class.class, new ClassTypeAdapter());
    }

}
