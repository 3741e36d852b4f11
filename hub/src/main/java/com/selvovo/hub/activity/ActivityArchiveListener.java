package com.selvovo.hub.activity;

/**
 * Called when activities become archived.
 */
public interface ActivityArchiveListener {

    /** Handle the activity being archived. */
    void activityArchived(Activity activity);

}
