package com.elrelia.loc.locfly.model;

/**
 * One row of true_messsage_list: a contact whose code message this phone holds.
 */
public class ContactInfo {
    // column uid, the auto-generated primary key
    private int code;
    // column name
    private String name;
    // column number, the contact's phone number
    private String phone;
    // column message, the contact's code message
    private String message;

    public ContactInfo() {
    }

    public ContactInfo(String name, String phone, String message) {
        this.name = name;
        this.phone = phone;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
