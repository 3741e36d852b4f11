/*
 * Finds log files and crash-report files on disk, starting from the file names of the Log4j
 * rolling file appenders. For each appender file it takes the parent directory and lists the files
 * whose names match fixed prefix and suffix pairs. Results are collected into sets, so a file
 * reached through two appenders in the same directory is returned once. Tomcat logs are added only
 * when the deployment environment is not hosted. Crash reports are searched once per distinct
 * appender directory.
 */
package com.selvovo.hub.logging;

import com.google.common.base.Preconditions;
import com.google.common.collect.Streams;
import com.selvovo.hub.TypedStream;
import com.selvovo.hub.deployment.environment.DeploymentEnvironmentService;
import com.selvovo.internal.hub.logging.Log4jAppenderService;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.springframework.stereotype.Component;

@Component
public class LogFilesService {
	private final Log4jAppenderService appendersService;
	private final DeploymentEnvironmentService environmentService;

	@Inject
	LogFilesService(Log4jAppenderService appendersService, DeploymentEnvironmentService environmentService) {
		this.appendersService = appendersService;
		this.environmentService = environmentService;
	}

	public Set<File> getLogFiles() {
		return appenderFiles().flatMap(this::findAllLogFilesInAppenderDirectory).collect(Collectors.toSet());
	}

	public Set<File> getCrashReportFiles() {
		return logDirectories().flatMap(this::findAllCrashReportFilesInDirectory).collect(Collectors.toSet());
	}

	private Stream<File> logDirectories() {
		// distinct() keeps several appenders that share a directory from listing it more than
		// once.
		return appenderFiles().map(File::getParentFile).filter(f -> f != null).distinct();
	}

	/**
	 * Drops appenders that have no file name, and files whose parent is missing or is not a
	 * directory. This lets the later directory listings meet their isDirectory precondition.
	 */
	private Stream<File> appenderFiles() {
		return appendersService.getAppenders().stream()
				.flatMap(TypedStream.instancesOf(RollingFileAppender.class))
				.map(RollingFileAppender::getFileName)
				.filter(Objects::nonNull)
				.map(File::new)
				.filter(this::hasParent);
	}

	private boolean hasParent(File file) {
		// A bare name such as "app.log" has a null parent, so it is filtered out.
		return file.getParentFile() != null && file.getParentFile().isDirectory();
	}

	private Stream<File> findAllLogFilesInAppenderDirectory(File appenderFile) {
		File directory = appenderFile.getParentFile();

		Stream<File> logFiles = Streams.concat(
				findAllConfiguredLogFilesInAppenderDirectory(appenderFile), 
				findAllTasktopServiceLogFilesInDirectory(directory),
				findAllKeycloakLogFilesInDirectory(directory), 
				findStartupAndShutdownLogs(directory)); 

		// The hosted check is made again for each appender file, not once per call.
		return environmentService.get().isHosted() 
				? logFiles 
				: Streams.concat(logFiles, findAllTomcatLogFilesInDirectory(directory));
	}

	/* Find something like the appenderFile and any files that are rotated
	from it. e.g. /opt/logs/synchronizer.log, /opt/logs/synchronizer.log.1 
	*/
	private Stream<File> findAllConfiguredLogFilesInAppenderDirectory(File appenderFile) {
		// With an empty suffix, endsWith always holds, so any name starting with the appender
		// file's name matches, e.g. synchronizer.log, synchronizer.log.1, synchronizer.log.bak.
		return getFilesInDirectoryWithNameAffixes(appenderFile.getParentFile(), appenderFile.getName(), "");
	}
	
	private Stream<File> findAllTomcatLogFilesInDirectory(File directory) {
		return Streams.concat(
			getFilesInDirectoryWithNameAffixes(directory, "localhost", ".log"),
			getFilesInDirectoryWithNameAffixes(directory, "localhost_access_log", ".txt"),
			getFilesInDirectoryWithNameAffixes(directory, "catalina", ".log"));
	}
	
	private Stream<File> findAllTasktopServiceLogFilesInDirectory(File directory) {
		return getFilesInDirectoryWithNameAffixes(directory, "tasktop-service", ".log");
	}
	
	private Stream<File> findAllKeycloakLogFilesInDirectory(File directory) {
		return Streams.concat(
			getFilesInDirectoryWithNameAffixes(directory, "keycloak-stderr", ".log"),
			getFilesInDirectoryWithNameAffixes(directory, "keycloak-stdout", ".log"),
			getFilesInDirectoryWithNameAffixes(directory, "keycloak-service", ".log"));
	}
	
	private Stream<File> findStartupAndShutdownLogs(File directory) {
		return Streams.concat(
				getFilesInDirectoryWithNameAffixes(directory, "startup", ".log"),
				getFilesInDirectoryWithNameAffixes(directory, "shutdown", ".log"));
	}

	/**
	 * Matches JVM fatal-error logs named like hs_err_pid1234.log.
	 */
	private Stream<File> findAllCrashReportFilesInDirectory(File directory) {
		return 
			getFilesInDirectoryWithNameAffixes(directory, "hs_err_pid", ".log");
	}
	
	private Stream<File> getFilesInDirectoryWithNameAffixes(File directory, String prefix, String suffix) {
		// Throws IllegalArgumentException if the directory has vanished since appenderFiles
		// filtered it.
		Preconditions.checkArgument(directory.isDirectory(), "%s is not a directory", directory);
		
		// The filter keeps names that start with the prefix and end with the suffix, e.g.
		// "catalina" plus ".log" matches catalina.1.log but not catalina.out. Only entries listed
		// directly in this directory are accepted.
		File[] listFiles = directory.listFiles(
				(dir, name) -> directory.equals(dir) && name != null && name.startsWith(prefix) && name.endsWith(suffix));
		
		return Arrays.stream(listFiles);
	}
}
