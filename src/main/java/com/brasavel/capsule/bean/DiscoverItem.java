/*
 * Read-only title and URL pair with no logic; both stay null unless filled reflectively.
 */
package com.brasavel.capsule.bean;

/**
 * An item of the discover tab (GET_DISCOVER_LIST): its title and the URL of its page.
 */
public class DiscoverItem {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
