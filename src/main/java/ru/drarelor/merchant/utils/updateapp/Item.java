/*
 * One entry in a build's change list, holding a title and a description; its toString is used when
 * a Build prints its items.
 */
package ru.drarelor.merchant.utils.updateapp;

public class Item {
    private String title;
    private String description;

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

    @Override
    public String toString() {
        return "Item{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                '}';
    }
}
