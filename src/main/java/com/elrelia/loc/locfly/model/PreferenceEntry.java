package com.elrelia.loc.locfly.model;

/**
 * One row of kisiler_list: a saved contact, its code message and its two flags.
 */
public class PreferenceEntry {
    // column uid, the auto-generated primary key
    private int code;
    // column kisi, the contact's name
    private String name;
    // column numara, the contact's phone number
    private String phone;
    // column mesaj, the code message
    private String message;
    // column kontrol, the row's checkbox
    private boolean enabled;
    // column smskontrol, true once the code message has been sent to the contact
    private boolean codeSent;

    public PreferenceEntry() {
    }

    public PreferenceEntry(String name, String phone, String message, boolean enabled, boolean codeSent) {
        this.name = name;
        this.phone = phone;
        this.message = message;
        this.enabled = enabled;
        this.codeSent = codeSent;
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

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getCodeSent() {
        return codeSent;
    }

    public void setCodeSent(boolean codeSent) {
        this.codeSent = codeSent;
    }
}
