/*
 * Sets up Derby's system properties. On construction it points derby.stream.error.field at this
 * class's DERBY_ERROR_STREAM field, unless the property already holds a value, so Derby's error
 * output goes to a logging writer. It also exposes the derby.system.home directory and fails fast
 * when that property is absent.
 */
package com.selvovo.internal.hub.sql.datasource;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.selvovo.hub.sql.datasource.DerbyDataSourceProvider;
import com.selvovo.hub.systemproperties.SystemProperties;
import com.selvovo.hub.systemproperties.SystemPropertyKey;

import java.io.File;
import java.io.Writer;
import java.util.Optional;

import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DerbyState {
    public static final SystemPropertyKey<String> SYSTEM_PROPERTY_DERBY_SYSTEM_HOME_KEY = SystemPropertyKey.stringProperty(
            "derby.system.home");
    public static final SystemPropertyKey<String> SYSTEM_PROPERTY_DERBY_STREAM_ERROR_FIELD_KEY = SystemPropertyKey
            .stringProperty("derby.stream.error.field");

    private final SystemProperties systemProperties;

    public DerbyState(SystemProperties systemProperties) {
        this.systemProperties = systemProperties;
        setupDerbyErrorStream();
    }

    private void setupDerbyErrorStream() {
        Optional<String> stream = systemProperties.getProperty(SYSTEM_PROPERTY_DERBY_STREAM_ERROR_FIELD_KEY);
        // An empty value counts as unset and is overwritten. Any other existing value is left as
        // it is.
        if (!stream.isPresent() || Strings.isNullOrEmpty(stream.get())) {
            systemProperties.setProperty(SYSTEM_PROPERTY_DERBY_STREAM_ERROR_FIELD_KEY,
                    DerbyState.class.getName() + ".DERBY_ERROR_STREAM");
        }
    }

    public void checkDerbySystemHome() {
        // Throws IllegalStateException, with a message naming the key, when the property is
        // absent.
        Preconditions.checkState(systemProperties.getProperty(SYSTEM_PROPERTY_DERBY_SYSTEM_HOME_KEY).isPresent(),
                "%s system property must be set, see http://docs.oracle.com/javadb/10.8.3.0/ref/rrefproper32066.html for details",
                SYSTEM_PROPERTY_DERBY_SYSTEM_HOME_KEY.getKey());
    }

    public File getDerbySystemHome() {
        checkDerbySystemHome();
        return new File(systemProperties.getProperty(SYSTEM_PROPERTY_DERBY_SYSTEM_HOME_KEY).get());
    }

    /**
     * The property value set above is this field's fully qualified name, which Derby resolves by
     * reflection. Renaming or moving the field or the class therefore breaks the lookup.
     */
    public static final Writer DERBY_ERROR_STREAM = new LoggingWriter(
            LoggerFactory.getLogger(DerbyDataSourceProvider.class));
}
