/*
 * Holds one receipt destination: an address string and whether it is an email or an SMS number.
 */
package ru.drarelor.merchant.view.components.box;

public class Contact {
    public String address;
    public Type type;

    public enum Type{
        EMAIL,
        SMS
    }

    public Contact(String address, Type type){
        this.address = address;
        this.type = type;
    }

    /**
     * Calls equals on this.type, so type must be non-null when this runs.
     */
    public boolean isType(Type type){
        return this.type.equals(type);
    }
}
