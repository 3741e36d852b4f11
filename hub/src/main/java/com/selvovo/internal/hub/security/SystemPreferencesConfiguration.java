/*
 * Supplies the current user's root Preferences node as a bean, the type the
 * SecurityPreferencesService constructor takes.
 */
package com.selvovo.internal.hub.security;

import java.util.prefs.Preferences;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SystemPreferencesConfiguration {

    @Bean
    public Preferences userRootPreferences() {
        // Preferences.userRoot is per operating-system user, so different accounts see separate
        // stores.
        return Preferences.userRoot();
    }
}
