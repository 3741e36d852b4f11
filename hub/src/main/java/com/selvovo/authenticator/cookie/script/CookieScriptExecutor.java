package com.selvovo.authenticator.cookie.script;

import com.google.common.base.Charsets;
import com.google.common.base.Preconditions;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.io.CharStreams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * Executor used to execute scripts for authentication.
 */
public class CookieScriptExecutor {

    private final File cookieScript;
    private final String keyValueDelimiter;

    /**
     * Create new executor.
     * 
     * @param cookieScript
     *            script to execute
     * @param keyValueDelimiter
     *            delimiter used for key/value split.
     */
    public CookieScriptExecutor(File cookieScript, String keyValueDelimiter) {
        // Both arguments are checked here so a missing setting fails before any process is
        // started.
        Preconditions.checkNotNull(cookieScript, "Must provide a cookieScript");
        Preconditions.checkArgument(!Strings.isNullOrEmpty(keyValueDelimiter), "Must provide a keyValueDelimiter");
        this.cookieScript = cookieScript;
        this.keyValueDelimiter = keyValueDelimiter;
    }

    /**
     * Executes script and parses cookie as described by script-output.
     * 
     * @return cookies as returned by script.
     */
    public Map<String, String> execute() {
        // May change the script's permissions on disk; fails with IllegalStateException when they
        // cannot be set.
        ensureExecutable(cookieScript);
        Map<String, String> cookies = new HashMap<>();
        // The script is run directly by absolute path with no arguments, so it needs a valid
        // interpreter line or must be a native executable.
        ProcessBuilder processBuilder = new ProcessBuilder(Collections.singletonList(cookieScript.getAbsolutePath()));
        // Stderr is merged into stdout so the pipe cannot fill and block the script. Any error
        // text then goes through parsing as a cookie line.
        processBuilder.redirectErrorStream(true);

        Process process = null;
        try {
            process = processBuilder.start();
            List<String> lines = readScriptOutput(process);
            computeCookies(cookies, lines);
        } catch (IOException e) {
            throw new IllegalStateException(MessageFormat.format("Failed to perform script: {0}", cookieScript), e);
        } finally {
            // The process is destroyed even after success, because the output has already been
            // read to the end.
            killProccess(process);
        }
        return cookies;
    }

    /**
     * Ensures that specified script is executable.
     */
    void ensureExecutable(File file) {
        if (!file.canExecute()) {
            Preconditions.checkState(file.setExecutable(true),
                    MessageFormat.format("Failed to set execute permission for script: {0}", cookieScript));
        }
    }

    /**
     * Splits up cookie data as returned by script and put it into map of cookies.
     * 
     * @param cookies
     *            map to store cookies.
     * @param lines
     *            script-output, each line defines a cookie.
     */
    private void computeCookies(Map<String, String> cookies, List<String> lines) {
        for (String line : lines) {
            // Each line must split into exactly two parts. With "=", the line "a=b=c" yields three
            // parts and fails, so a value cannot contain the delimiter. An empty line also fails.
            List<String> cookieValue = Splitter.on(keyValueDelimiter).splitToList(line);
            Preconditions.checkState(cookieValue.size() == 2,
                    MessageFormat.format("Could not determine cookie name and value for script output: \"{0}\"", line));
            // A duplicate key overwrites the earlier value, so the last line wins.
            cookies.put(cookieValue.get(0), cookieValue.get(1));
        }
    }

    /**
     * Reads script output and splits it up in single lines.
     * 
     * @param process
     *            executed script
     * @return lines of script-output
     * @throws IOException
     */
    private List<String> readScriptOutput(Process process) throws IOException {
        InputStream inputStream = process.getInputStream();
        // Reads until the script closes its output, so a script that never exits blocks this call.
        return CharStreams.readLines(new InputStreamReader(inputStream, Charsets.UTF_8));
    }

    /**
     * Kills executed process.
     * 
     * @param process
     */
    private void killProccess(@Nullable Process process) {
        if (process != null) {
            process.destroy();
        }
    }
}
