/*
 * Exposes REST endpoints under BASE_PATH for managing the database driver. A POST picks a driver
 * file by its label and hands it to DatabaseDriverService for replacement, and a DELETE removes
 * the current driver. One GET lists the file names found by DatabaseDriverFileRetriever as
 * options, and another reports whether a driver is present. The controller keeps no state of its
 * own, and each request is a single call to one of the two injected services.
 */
package com.selvovo.internal.services.sql.rest;

import com.google.common.base.Preconditions;
import com.selvovo.hub.sql.configuration.DatabaseDriverFileRetriever;
import com.selvovo.hub.sql.configuration.DatabaseDriverService;
import com.selvovo.internal.services.sql.rest.model.RestDriverState;
import com.selvovo.services.rest.model.RestOption;
import com.selvovo.services.rest.model.WebServicePreconditions;

import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(DatabaseDriverWebService.BASE_PATH)
public class DatabaseDriverWebService {
    public static final String BASE_PATH = "/api/database-driver";

    private final DatabaseDriverService databaseDriverService;
    private final DatabaseDriverFileRetriever databaseDriverFileRetriever;

    @Inject
    public DatabaseDriverWebService(DatabaseDriverService service,
            DatabaseDriverFileRetriever databaseDriverFileRetriever) {
        // checkNotNull makes construction fail with a NullPointerException when no driver service
        // is supplied; the file retriever is stored as given.
        this.databaseDriverService = Preconditions.checkNotNull(service);
        this.databaseDriverFileRetriever = databaseDriverFileRetriever;
    }

    @PostMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void selectDatabaseDriverFile(@RequestBody RestOption driverFileOption) {
        // The body is checked first and then its label, so a missing body and a null or empty
        // label are rejected before the service is called.
        WebServicePreconditions.validateNotNull(driverFileOption, "Must provide driverFileOption");
        WebServicePreconditions.validateNotNullOrEmpty(driverFileOption.getLabel(),
                "driverFileOption must have a value");
        // The label is the only part of the option that is used. Wrapping it in checkNotNull gives
        // a non-null value for the package's non-null default, and the second argument is fixed to
        // true on every request.
        databaseDriverService.replaceDatabaseDriver(Preconditions.checkNotNull(driverFileOption.getLabel()), true);
    }

    @DeleteMapping
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public void delete() {
        databaseDriverService.delete();
    }

    @GetMapping("/available-drivers")
    public List<RestOption> getDatabaseDriverFileOptions() {
        // Each file name becomes an option whose value and label are both the name, so a client
        // can send one of these options back to the POST endpoint, which reads the label.
        return databaseDriverFileRetriever.listFilenames().stream().map(name -> new RestOption(name, name))
                .collect(Collectors.toList());
    }

    @GetMapping("/state")
    public RestDriverState getState() {
        return new RestDriverState(databaseDriverService.isDatabaseDriverPresent());
    }
}
