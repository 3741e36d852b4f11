/*
 * Builds the customer-usage report. Every stored person-observation record is visited once, and
 * its usage details are grouped under a customer key built from the same record. Each group
 * becomes one REST customer entry whose details run newest first. The final list puts customers
 * with a display name first, alphabetically ignoring case, then those with a blank display name
 * ordered by their generated repository person identifier.
 */
package com.selvovo.internal.services.rest.publicapi;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.selvovo.hub.person.PersonObservationStorageService;
import com.selvovo.services.rest.model.api.RestApiCustomerUsage;
import com.selvovo.services.rest.model.api.RestApiCustomerUsageDetails;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Inject;

import org.apache.logging.log4j.util.Strings;
import org.springframework.stereotype.Component;

@Component
class CustomerUsageAggregator {
    private final PersonObservationStorageService storageService;

    @Inject
    public CustomerUsageAggregator(PersonObservationStorageService storageService) {
        this.storageService = storageService;
    }

    public List<RestApiCustomerUsage> getAggregatedCustomerUsage() {
        // Grouping depends on the customer key's equals and hashCode. Records whose keys compare
        // equal merge into one entry, and the list-backed multimap keeps every detail, duplicates
        // included.
        Multimap<Customer, CustomerUsageDetails> groupedUsersMap = ArrayListMultimap.create();
        storageService.visitAllRecordsIncludingMetadata(record -> {
            groupedUsersMap.put(new Customer(record), new CustomerUsageDetails(record));
        });
        // The map's iteration order carries no meaning here because the result is sorted
        // afterwards.
        List<RestApiCustomerUsage> customerUsages = groupedUsersMap.asMap().entrySet().stream()
                .map(groupedUser -> toRestApiCustomerUsage(groupedUser.getKey(), groupedUser.getValue()))
                .collect(Collectors.toList());

        return getOrderedCustomerUsages(customerUsages);
    }

    private List<RestApiCustomerUsage> getOrderedCustomerUsages(List<RestApiCustomerUsage> customerUsages) {
        // Log4j's isNotBlank and isBlank treat null, empty and whitespace-only names alike, so
        // each entry lands in exactly one of the two streams.
        Stream<RestApiCustomerUsage> filledInUsers = customerUsages.stream()
                .filter(customer -> Strings.isNotBlank(customer.getDisplayName()))
                .sorted(Comparator.comparing(RestApiCustomerUsage::getDisplayName, String.CASE_INSENSITIVE_ORDER));
        // Blank-named entries are ordered by identifier in natural string order, which is
        // case-sensitive, unlike the display-name order above.
        Stream<RestApiCustomerUsage> blankUsers = customerUsages.stream()
                .filter(customer -> Strings.isBlank(customer.getDisplayName()))
                .sorted(Comparator.comparing(RestApiCustomerUsage::getTasktopGeneratedRepositoryPersonIdentifier));
        return Stream.concat(filledInUsers, blankUsers).collect(Collectors.toList());
    }

    private RestApiCustomerUsage toRestApiCustomerUsage(Customer customer,
            Collection<CustomerUsageDetails> usageDetails) {
        // Sorting on the raw date in reverse puts the latest observation first, e.g. a detail from
        // a later month comes before one from an earlier month.
        List<RestApiCustomerUsageDetails> userDetails = usageDetails.stream()
                .sorted(Comparator.comparing(CustomerUsageDetails::getDate).reversed())
                .map(this::toRestApiCustomerUsageDetails)
                .collect(Collectors.toList());

        return new RestApiCustomerUsage(
                customer.getFirstName(),
                customer.getLastName(),
                customer.getDisplayName(),
                customer.getEmail(),
                customer.getUsername(),
                customer.getRepositoryPersonId(),
                customer.getPersonIdentifier(),
                customer.getRepositoryPersonIdentifier(),
                customer.getConnector(),
                customer.getRepository(),
                userDetails
        );
    }

    private RestApiCustomerUsageDetails toRestApiCustomerUsageDetails(CustomerUsageDetails usageDetails) {
        return new RestApiCustomerUsageDetails(
                usageDetails.getIntegration(),
                usageDetails.getCollectionProject(),
                usageDetails.getRepositoryFields(),
                usageDetails.getModelFields(),
                usageDetails.getCount(),
                usageDetails.getFormattedDate()
        );
    }
}
