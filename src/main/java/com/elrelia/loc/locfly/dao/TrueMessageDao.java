/*
 * Declares listing, single and batch insertion, deletion and update for ContactInfo records.
 */
package com.elrelia.loc.locfly.dao;

import com.elrelia.loc.locfly.model.ContactInfo;

import java.util.List;

public interface TrueMessageDao {
    List<ContactInfo> getAll();

    void insertAll(List<ContactInfo> users);

    void insert(ContactInfo users);

    void delete(ContactInfo user);


    void update(ContactInfo note);
}
