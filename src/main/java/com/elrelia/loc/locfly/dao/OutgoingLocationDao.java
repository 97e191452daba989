/*
 * Declares listing, batch insertion and deletion for LocationFix records.
 */
package com.elrelia.loc.locfly.dao;

import com.elrelia.loc.locfly.model.LocationFix;

import java.util.List;

public interface OutgoingLocationDao {
    List<LocationFix> getAll();

    void insertAll(List<LocationFix> locationPoints);

    void delete(LocationFix user);
}
