/*
 * Prepares a logging folder and configuration file for the RCL library under the workspace, then
 * points the library at that folder. configureLogging creates logs/flexlm under the workspace and
 * writes RCL_Log_Config.txt only when the file does not exist yet. It calls initializeRCLLogging
 * on the passed wrapper whether or not the file was just written. Any failure is logged and
 * swallowed, so FlexLMTokenLicenseFactory goes on creating the license without logging configured.
 */
package com.selvovo.internal.hub.license.flexlm;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class FlexLMLoggingConfigurator {

    public static final String RCL_PROPERTY_LOCATION = "Location";
    public static final String RCL_PROPERTY_PRODUCT = "Product";
    public static final String RCL_PROPERTY_VERSION = "Version";
    public static final String RCL_PROPERTY_SIZE = "Size";
    public static final String RCL_PROPERTY_LOGLEVEL = "LogLevel";
    public static final String RCL_PROPERTY_TRACELEVEL = "TraceLevel";
    public static final String RCL_PROPERTY_MAXFILES = "MaxFiles";
    public static final String RCL_PROPERTY_ENABLELOGGING = "EnableLogging";
    public static final String RCL_PROPERTY_ENABLETRACING = "EnableTracing";

    /**
     * Written only once, so an existing file is kept as it is across calls.
     */
    public static final String LOGGING_CONFIGURATION_FILE = "RCL_Log_Config.txt";

    /**
     * Numeric levels written into the file; the generated file uses LOGGING_INFO for LogLevel and
     * TRACE_MAX for TraceLevel, giving 4 and 6.
     */
    public static final int LOGGING_FATAL = 1;
    public static final int LOGGING_ERROR = 2;
    public static final int LOGGING_WARNING = 3;
    public static final int LOGGING_INFO = 4;
    public static final int TRACE_MIN = 5;
    public static final int TRACE_MAX = 6;

    private static final Logger logger = LoggerFactory.getLogger(FlexLMLoggingConfigurator.class);

    public static final String LOG_FOLDER = "logs";
    public static final String RCL_LOG_FOLDER = "flexlm";

    public void configureLogging(File workspaceDirectory, String product,
            LicenseControlFactoryWrapper licenseControlFactoryWrapper) {

        // For a workspace at /ws this resolves to /ws/logs/flexlm.
        Path loggingDirectoryPath = Paths.get(workspaceDirectory.getAbsolutePath(), LOG_FOLDER, RCL_LOG_FOLDER);

        try {
            // createDirectories does not fail when the folder already exists, so the method can
            // run again on each license creation.
            Path createdPath = Files.createDirectories(loggingDirectoryPath);
            File logFolder = createdPath.toFile();
            File configurationFile = new File(logFolder, LOGGING_CONFIGURATION_FILE);
            // createNewFile checks for the file and creates it in one atomic step and returns
            // false when the file exists, so an existing file skips the write block entirely.
            if (configurationFile.createNewFile()) {
                try (BufferedWriter writer = new BufferedWriter(new FileWriter(configurationFile))) {
                    // HashMap keeps no fixed order, so the Key=Value lines can appear in any order
                    // in the file.
                    Map<String, String> loggingProperties = new HashMap<String, String>();
                    loggingProperties.put(RCL_PROPERTY_LOCATION, logFolder.getAbsolutePath());
                    loggingProperties.put(RCL_PROPERTY_PRODUCT, product);
                    loggingProperties.put(RCL_PROPERTY_VERSION, "1.0");
                    loggingProperties.put(RCL_PROPERTY_SIZE, "2");
                    loggingProperties.put(RCL_PROPERTY_LOGLEVEL, Integer.toString(LOGGING_INFO));
                    loggingProperties.put(RCL_PROPERTY_TRACELEVEL, Integer.toString(TRACE_MAX));
                    loggingProperties.put(RCL_PROPERTY_MAXFILES, "2");
                    loggingProperties.put(RCL_PROPERTY_ENABLELOGGING, "1");
                    loggingProperties.put(RCL_PROPERTY_ENABLETRACING, "1");

                    // Lines are joined with CRLF and have no trailing line break, for example
                    // LogLevel=4\r\nMaxFiles=2.
                    String fileContents = loggingProperties.entrySet().stream()
                            .map(entry -> MessageFormat.format("{0}={1}", entry.getKey(), entry.getValue()))
                            .collect(Collectors.joining("\r\n"));
                    writer.append(fileContents);
                }
            }

            // Runs on every call, including when the file already existed.
            licenseControlFactoryWrapper.initializeRCLLogging(logFolder.getAbsolutePath());
            logger.debug("Configured FlexLM RCL Logging to folder {}", logFolder);
        } catch (Exception e) {
            logger.error(MessageFormat.format("Failed to configure FlexLM RCL logging to folder {0}",
                    loggingDirectoryPath), e);
        }
    }

}
