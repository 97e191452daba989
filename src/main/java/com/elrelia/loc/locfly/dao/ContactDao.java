/*
 * Declares the read, insert, delete and update operations on PreferenceEntry records, with reads
 * offered as either a List or an array.
 */
package com.elrelia.loc.locfly.dao;

import com.elrelia.loc.locfly.model.PreferenceEntry;

import java.util.List;

public interface ContactDao {
    List<PreferenceEntry> getAll();

    PreferenceEntry[] getAllArray();

    void insertAll(List<PreferenceEntry> users);

    void insert(PreferenceEntry users);

    void delete(PreferenceEntry user);

    void update(PreferenceEntry user);
}
