/*
 * Loads and instantiates JDBC driver classes from a given class loader without changing the global
 * DriverManager. create snapshots the registered drivers, instantiates the driver, then registers
 * and deregisters drivers until the registry matches the snapshot again, all while holding the
 * DriverManager class lock. canLoadDriver only loads the class and reports whether that worked.
 * Loading failures become ValidationExceptions through loadClass.
 */
package com.selvovo.internal.hub.sql.configuration;

import com.google.common.base.Equivalence;
import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.selvovo.artifacts.exceptions.ValidationException;
import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.executor.CheckedExecutor;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class DatabaseDriverFactory {

    /**
     * The class is loaded outside the lock; only instantiation and registry restoration need it.
     */
    public Driver create(String driverClassName, ClassLoader classLoader) {
        Preconditions.checkNotNull(driverClassName, "Must provide a driverClassName");
        Preconditions.checkNotNull(classLoader, "Must provide a classLoader");
        final Class<? extends Driver> driverClass = loadClass(driverClassName, classLoader);
        return CheckedExecutor.call(() -> {
            // restore the previously registered drivers so that instantiating the driver leaves DriverManager unchanged
            synchronized (DriverManager.class) {
                final Set<Equivalence.Wrapper<Driver>> registredDriversBefore = getRegisteredDrivers();
                // ClassLoader.loadClass does not initialize the class, so a driver's static
                // registration with DriverManager runs here, inside the snapshot window.
                final Driver driver = Driver.class.cast(driverClass.getDeclaredConstructor().newInstance());
                setRegisteredDrivers(registredDriversBefore);
                return driver;
            }
        });
    }

    /**
     * @return <code>true</code> if the given driver class name can be loaded by the provided class loader.
     *         This method will not register the loaded class as a driver.
     * @throws NullPointerException
     *             if driverClassName or classLoader is <code>null</code>
     */
    public boolean canLoadDriver(String driverClassName, ClassLoader classLoader) {
        Preconditions.checkNotNull(driverClassName, "Must provide a driverClassName");
        Preconditions.checkNotNull(classLoader, "Must provide a classLoader");
        // A ValidationException means the class was missing or is not a Driver; a
        // NoClassDefFoundError means the class itself was found, so both that case and success
        // reach return true.
        try {
            loadClass(driverClassName, classLoader);
        } catch (ValidationException e) {
            return false;
        // transitive library dependency failed to load
        } catch (NoClassDefFoundError e) {
        }
        return true;
    }

    /**
     * Applies the difference between the wanted set and the current registry. Example: snapshot
     * {A}, registry now {A, B}; nothing is registered and B is deregistered, leaving {A}.
     */
    private void setRegisteredDrivers(Set<Equivalence.Wrapper<Driver>> drivers) throws SQLException {
        final Set<Equivalence.Wrapper<Driver>> currentDrivers = getRegisteredDrivers();
        final Set<Equivalence.Wrapper<Driver>> driversToRegister = Sets.difference(drivers, currentDrivers);
        final Set<Equivalence.Wrapper<Driver>> driversToDeRegister = Sets.difference(currentDrivers, drivers);
        for (Equivalence.Wrapper<Driver> driverToRegister : driversToRegister) {
            DriverManager.registerDriver(driverToRegister.get());
        }
        for (Equivalence.Wrapper<Driver> driverToDeRegister : driversToDeRegister) {
            DriverManager.deregisterDriver(driverToDeRegister.get());
        }
    }

    private Set<Equivalence.Wrapper<Driver>> getRegisteredDrivers() {
        // Identity equivalence compares drivers by reference, so two distinct instances that are
        // equal() stay separate entries and are restored individually.
        final Equivalence<Object> equivalence = Equivalence.identity();
        return Sets.newLinkedHashSet(Collections.list(DriverManager.getDrivers()).stream()
                .map(equivalence::wrap).collect(Collectors.toList()));
    }

    private Class<? extends Driver> loadClass(String driverClassName, ClassLoader classLoader) throws ValidationException {
        try {
            // asSubclass throws ClassCastException when the loaded class does not implement
            // java.sql.Driver.
            return classLoader.loadClass(driverClassName).asSubclass(Driver.class);
        } catch (ClassNotFoundException e) {
            throw createValidationException(MessageFormat.format("No driver found for class: {0}", driverClassName), e);
        } catch (ClassCastException e) {
            throw createValidationException(
                    MessageFormat.format("{0} must be an instance of {1}", driverClassName, Driver.class.getName()), e);
        }
    }

    /**
     * Throws the exception itself, so the throw at its call sites never runs; the return type only
     * lets callers write throw.
     */
    private ValidationException createValidationException(String message, Throwable throwable) {
        throw new ValidationException(ValidationStatus.builder()
                .add(message, throwable)
                .create());
    }
}
