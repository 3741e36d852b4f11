/*
 * Finds the server version by fetching the root page as HTML and pulling the number out of a
 * static resource path. The result is stored as an XlReleaseVersion under SERVER_VERSION for other
 * operations to read. A custom deserializer reads the whole body as one string and declares
 * text/html as acceptable.
 */
package com.selvovo.connector.xebialabs.xlrelease.repository;

import com.google.common.collect.ImmutableList;
import com.google.common.io.CharStreams;
import com.selvovo.artifacts.rest.ResponseProcessor;
import com.selvovo.artifacts.rest.RestClient;
import com.selvovo.artifacts.rest.data.Deserializer;
import com.selvovo.artifacts.spi.repository.RepositoryStateKey;
import com.selvovo.artifacts.spi.repository.RetrieveRepositoryStateOperation;

import java.io.IOException;
import java.io.Reader;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class XlReleaseRetrieveRepositoryStateOperation extends RetrieveRepositoryStateOperation {

    @Inject
    private RestClient client;

    public static final RepositoryStateKey<XlReleaseVersion> SERVER_VERSION = RepositoryStateKey.createKey("serverVersion", XlReleaseVersion.class);

    @Override
    protected void retrieveRepositoryState() {
        storeValue(SERVER_VERSION, new XlReleaseVersion(getVersion()));
    }

    private String getVersion() {
        // The base path is set to empty and the request path is empty, so this fetches the root
        // page instead of an API path.
        String response = client.withBasePath("").with(
            new ResponseProcessor(new Deserializer() {
                @Override
                protected <T> T deserializeContent(Class<T> type, Reader reader) throws IOException {
                    return (T) CharStreams.toString(reader);
                }

                @Override
                public List<String> getAcceptableContentTypes() {
                    return ImmutableList.of("text/html");
                }

            })).doGet("", String.class);

        // Matches "static/" followed by digits with optional dots and then "/";
        // ".../static/9.0.3/app.js" gives group 1 "9.0.3".
        Pattern versionPattern = Pattern.compile("static\\/((\\d\\.?)+)\\/");
        Matcher versionMatcher = versionPattern.matcher(response);

        if (versionMatcher.find()) {
            int captureGroup = 1;
            return versionMatcher.group(captureGroup);
        } else {
            // This text becomes the version string when nothing matches; XlReleaseVersion then
            // parses it as 0.0.0, because its single dot-free part is not a number.
            return "Did not find version info in html response";
        }
    }

}
