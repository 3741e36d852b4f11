package com.selvovo.hub.product.war;

import java.io.File;

import com.selvovo.hub.OsDetector;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceTransactionManagerAutoConfiguration;
import org.springframework.boot.autoconfigure.liquibase.LiquibaseAutoConfiguration;
import org.springframework.boot.autoconfigure.quartz.QuartzAutoConfiguration;
import org.springframework.boot.context.event.ApplicationPreparedEvent;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Starts the hub: scans every part of the product and hands the prepared event on to the beans that
 * start the hub once the context is up.
 */
@SpringBootApplication(scanBasePackages = "com.selvovo", exclude = { DataSourceAutoConfiguration.class,
		DataSourceTransactionManagerAutoConfiguration.class, LiquibaseAutoConfiguration.class,
		QuartzAutoConfiguration.class })
public class HubApplication {

	public static void main(String[] args) {
		start(args);
	}

	public static ConfigurableApplicationContext start(String... args) {
		defaultDirectory("derby.system.home", "data/derby");
		defaultDirectory("hub.workspace", "data/workspace");
		defaultResource("log4j.configuration", "/log4j2.xml");
		// Log4j 2 takes log4j.configuration for a Log4j 1 file unless its own property is set.
		defaultResource("log4j.configurationFile", "/log4j2.xml");
		defaultResource("log4j.configuration.verbose", "/log4j2-verbose.xml");
		SpringApplication application = new SpringApplication(HubApplication.class);
		application.addListeners(HubApplication::handOnPreparedEvent);
		// Conditions such as WindowsCondition look the detector up while the parts are scanned.
		application.addInitializers(context -> context.getBeanFactory().registerSingleton("osDetector", new OsDetector()));
		return application.run(args);
	}

	/**
	 * Beans are created after the application context is prepared, so they never see that event:
	 * it is published again once the context is refreshed.
	 */
	private static void handOnPreparedEvent(ApplicationEvent event) {
		if (event instanceof ApplicationPreparedEvent) {
			ApplicationPreparedEvent prepared = (ApplicationPreparedEvent) event;
			prepared.getApplicationContext().addApplicationListener((ApplicationEvent refreshed) -> {
				if (refreshed instanceof ContextRefreshedEvent) {
					prepared.getApplicationContext().publishEvent(prepared);
				}
			});
		}
	}

	private static void defaultDirectory(String key, String path) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, new File(path).getAbsolutePath());
		}
	}

	private static void defaultResource(String key, String resource) {
		if (System.getProperty(key) == null) {
			System.setProperty(key, HubApplication.class.getResource(resource).toString());
		}
	}
}
