/*
 * Keeps one token holder per server location and user for the whole process, so every client for
 * the same account reuses one token. Holders are created on first request and never removed here.
 * A snapshot of the map lets the revoke runner walk them all.
 */
package com.selvovo.connector.qasymphony.qtestmanager.client;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.selvovo.artifacts.ArtifactRepository;
import com.selvovo.artifacts.exceptions.ConnectorException;

import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class QaSymphonyTokenHolderRetriever {

    private static final QaSymphonyTokenHolderRetriever INSTANCE = //
            new QaSymphonyTokenHolderRetriever();

    public static QaSymphonyTokenHolderRetriever getInstance() {
        return INSTANCE;
    }

    /**
     * Guarded by mapLock, because a HashMap gives no protection against concurrent updates.
     */
    private final Map<String, QaSymphonyTokenHolder> instanceMap = new HashMap<>();
    private final ReentrantLock mapLock = new ReentrantLock();

    public QaSymphonyTokenHolder getTokenHolder(ArtifactRepository artifactRepository) {
        // The key is computed outside the lock. It throws when the repository has no username,
        // before any holder is created.
        String locationUserKey = createLocationUserKey(artifactRepository);

        mapLock.lock();
        try {
            // The first repository seen for a key is stored in the holder; later repositories with
            // the same key reuse that holder.
            return instanceMap.computeIfAbsent(locationUserKey, //
                    k -> new QaSymphonyTokenHolder(artifactRepository, new ReentrantLock()) //
            );
        } finally {
            mapLock.unlock();
        }
    }

    private String createLocationUserKey(ArtifactRepository artifactRepository) {
        URI uriLocation = artifactRepository.getNormalizedLocation();
        String scheme = uriLocation.getScheme();
        String host = uriLocation.getHost();
        int port = uriLocation.getPort();
        // Default ports are folded to -1, the value URI reports when no port is given. An https
        // location on port 443 and one with no port therefore share the key part https:host:-1.
        if (scheme != null && //
                ( //
                (Objects.equals("https", scheme.toLowerCase(Locale.ENGLISH)) && port == 443) //
                        || (Objects.equals("http", scheme.toLowerCase(Locale.ENGLISH)) && port == 80) //
                )) {
            port = -1;
        }

        String location = Joiner.on(":").join(scheme, host, Integer.toString(port));

        String user = artifactRepository.getUsername();
        if (Strings.isNullOrEmpty(user)) {
            throw new ConnectorException("Username must be specified because tokens are tied to users.");
        }
        // For user u this yields [https:host:-1][u].
        return MessageFormat.format("[{0}][{1}]", location, user);
    }

    public Map<String, QaSymphonyTokenHolder> getInstanceMap() {
        Map<String, QaSymphonyTokenHolder> returnValue;
        mapLock.lock();

        try {
            // Returns an immutable copy, so callers can iterate it without holding the lock.
            returnValue = ImmutableMap.copyOf(instanceMap);
        } finally {
            mapLock.unlock();
        }

        return returnValue;
    }

    // Private constructor so singleton instance is used
    private QaSymphonyTokenHolderRetriever() {
    }

}
