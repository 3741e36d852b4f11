package com.selvovo.internal.hub.person.report;

import com.selvovo.artifacts.validation.ValidationStatus;
import com.selvovo.hub.notification.mail.EmailValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PersonObservationCsvReportHelper {

    private final EmailValidator emailValidator;
    protected static final int DISPLAY_NAME_KEY_INDEX = 2;
    protected static final int EMAIL_KEY_INDEX = 3;
    protected static final int USERNAME_KEY_INDEX = 4;
    protected static final int REPOSITORY_PERSON_ID_KEY_INDEX = 5;
    protected static final int PERSON_HANDLE_KEY_INDEX = 7;

    /*
     * This method takes a map that has been grouped by matching fields and then
     * combines the rows in each group into a single row, starting from the
     * first row of the group.
     * 
     * Columns up to and including the one after the person-handle column are
     * only filled in when they are still empty. Any later column gets the
     * distinct non-empty values of the rows concatenated with commas; duplicate
     * values are not concatenated.
     */
    public void combineGroupedRows(Map<String, List<List<String>>> groupedList,
            Consumer<List<String>> reportConsumer, final int personHandleIndex) {
        // Each group yields exactly one output row, in the map's iteration order; every group
        // holds at least one row, because groupingBy never makes empty groups.
        groupedList.values().forEach(group -> {
            // Copy the first row so the grouped input lists are never changed; the first row is
            // also folded in again below, which changes nothing.
            List<String> list = new ArrayList<>(group.get(0));
            group.forEach(row -> {
                for (int i = 0; i < row.size(); i++) {
                    // With the handle index at 7, columns 0 to 8 keep the first non-empty value
                    // seen.
                    if (i <= personHandleIndex + 1) {
                        if (list.get(i).isEmpty() && !row.get(i).isEmpty()) {
                            list.set(i, row.get(i));
                        }
                    } else {
                        // Optional.of throws on a null cell, so cells must be non-null.
                        if (!(Optional.of(row.get(i)).orElse("")).isEmpty()) {
                            // Membership is tested on the comma-split pieces: "a,b" plus "b" stays
                            // "a,b", and "a" plus "c" gives "a,c". A value that itself contains
                            // commas is split the same way.
                            if (!Arrays.asList(list.get(i).split(",")).contains(row.get(i))) {
                                // When the cell starts out empty this gives a leading comma, for
                                // example "" plus "x" gives ",x".
                                list.set(i, String.join(",",list.get(i), row.get(i)));
                            }
                        }
                    }
                }
            });
            reportConsumer.accept(list);
        });
    }

    /*
     * This method returns a string to compare the values against if they match
     * mark the row as grouped. The order or priority of the fields to be looked
     * at.
     */
    private String foundValueToCompare(List<String> list) {
        // The priority order is email, then username, then repository person ID, and each must
        // pass email validation to count.
        if (isEmail(list.get(EMAIL_KEY_INDEX))) {
            return list.get(EMAIL_KEY_INDEX);
        } else if (isEmail(list.get(USERNAME_KEY_INDEX))) {
            return list.get(USERNAME_KEY_INDEX);
        } else if (isEmail(list.get(REPOSITORY_PERSON_ID_KEY_INDEX))) {
            return list.get(REPOSITORY_PERSON_ID_KEY_INDEX);
        } else if (isEmail(list.get(DISPLAY_NAME_KEY_INDEX)) && !list.get(REPOSITORY_PERSON_ID_KEY_INDEX).isEmpty()) {
            return list.get(DISPLAY_NAME_KEY_INDEX);
        } else {
            // An empty result tells groupUsers to fall back to the person handle.
            return "";
        }
    }

    /* This validateEmailAddress is used to validate if there is an email. */
    private boolean isEmail(String value) {
        ValidationStatus status = new ValidationStatus();
        emailValidator.validateEmailAddress(value, status);

        return !status.isError();
    }

    /**
     * The key is the matched email-like value, or otherwise the person handle column, so rows that
     * share an email merge across handles. Rows need at least 8 columns.
     */
    public Map<String, List<List<String>>> groupUsers(List<List<String>> userCountsReport) {
        return userCountsReport.stream()
                .collect(Collectors.groupingBy(list -> {
                    String valueToCompare = foundValueToCompare(list);
                    return valueToCompare.isEmpty() ? list.get(PERSON_HANDLE_KEY_INDEX) : valueToCompare;
                }, Collectors.toList()));
    }

    PersonObservationCsvReportHelper(EmailValidator emailValidator) {
        this.emailValidator = emailValidator;
    }
}
