/*
 * Plain holder for the description of an application build offered as an update: version, date,
 * title, text, a critical flag and the list of changes as Item objects. It has no logic beyond
 * getters, setters and toString.
 */
package ru.drarelor.merchant.utils.updateapp;

import java.util.ArrayList;
import java.util.List;

public class Build {
    private String buildVersion;
    private String buildDate;
    private String title;
    private String description;
    private boolean critical;
    /**
     * Starts empty and has no setter; getItems returns this same list, so callers fill it in
     * place.
     */
    private List<Item> items = new ArrayList<Item>();

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCritical() {
        return critical;
    }

    public void setCritical(boolean critical) {
        this.critical = critical;
    }

    public List<Item> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // The description is left out of this text, while the items are printed through their own
        // toString.
        return "Build{" +
                "buildVersion='" + buildVersion + '\'' +
                ", buildDate='" + buildDate + '\'' +
                ", title='" + title + '\'' +
                ", critical=" + critical +
                ", items=" + items +
                '}';
    }
}
