package com.selvovo.hub.product.war;

import java.io.File;

import com.selvovo.hub.OsDetector;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;
import org.springframework.boot.web.servlet.ServletComponentScan;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the hub: scans every part of the product.
 */
@SpringBootApplication(scanBasePackages = "com.selvovo", exclude = { DataSourceAutoConfiguration.class,
		DataSourceTransactionManagerAutoConfiguration.class, LiquibaseAutoConfiguration.class,
		QuartzAutoConfiguration.class })
@ServletComponentScan
public class HubApplication {

	// main ignores the running context that start returns.
	public static void main(String[] args) {
		start(args);
	}

	public static ConfigurableApplicationContext start(String... args) {
		// Each default applies only when the property is not set yet, so a -D option given at
		// launch takes precedence. All of them are set before the Spring application is built, and
		// so before it starts.
		defaultDirectory("derby.system.home", "data/derby");
		defaultDirectory("hub.workspace", "data/workspace");
		defaultDirectory("drivers.directory", "data/drivers");
		defaultDirectory("database.configuration.directory", "data/database-configuration");
		defaultDirectory("jdbc.libraries.path", "data/jdbc-libraries");
		defaultDirectory("repositories.directory", "data/repositories");
		defaultDirectory("authentication.scripts.path", "data/authentication-scripts");
		defaultDirectory("connector.requirements.path", "data/connector-requirements");
		defaultResource("log4j.configuration", "/log4j2.xml");
		// Log4j 2 takes log4j.configuration for a Log4j 1 file unless its own property is set.
		defaultResource("log4j.configurationFile", "/log4j2.xml");
		defaultResource("log4j.configuration.verbose", "/log4j2-verbose.xml");
		SpringApplication application = new SpringApplication(HubApplication.class);
		// Conditions such as WindowsCondition look the detector up while the parts are scanned.
		application.addInitializers(context -> context.getBeanFactory().registerSingleton("osDetector", new OsDetector()));
		// spring-cloud-context's RestartListener hands the prepared event on to the beans once the context is
		// refreshed, and HubLifecycleApplicationListener starts the hub on it.
		return application.run(args);
	}

	private static void defaultDirectory(String key, String path) {
		if (System.getProperty(key) == null) {
			// A relative path resolves against the working directory the JVM was started in, and
			// the absolute path is what gets stored.
			File directory = new File(path).getAbsoluteFile();
			// The hub reads these directories but does not create all of them itself.
			directory.mkdirs();
			System.setProperty(key, directory.getPath());
		}
	}

	private static void defaultResource(String key, String resource) {
		if (System.getProperty(key) == null) {
			// A missing resource makes getResource return null, and start then fails with a
			// NullPointerException.
			System.setProperty(key, HubApplication.class.getResource(resource).toString());
		}
	}
}
