package com.elrelia.loc.locfly.model;

/**
 * One row of kisiler_list: a saved contact, its code message and its two flags.
 */
public class PreferenceEntry {
    // column uid, the auto-generated primary key
    private int code;
    // column kisi, the contact's name
    private String key;
    // column numara, the contact's phone number
    private String value;
    // column mesaj, the code message
    private String label;
    // column kontrol, the row's checkbox
    private boolean enabled;
    // column smskontrol, true once the code message has been sent to the contact
    private boolean visible;

    public PreferenceEntry() {
    }

    public PreferenceEntry(String key, String value, String label, boolean enabled, boolean visible) {
        this.key = key;
        this.value = value;
        this.label = label;
        this.enabled = enabled;
        this.visible = visible;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
