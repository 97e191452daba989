package com.elrelia.loc.locfly.model;

/**
 * A phone-book entry: a name and a phone number.
 */
public class Contact {
    private String name;
    private String phone;

    public Contact() {
    }

    public Contact(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }
}
