/*
 * Declares listing, batch insertion and deletion for LocationPoint records.
 */
package com.elrelia.loc.locfly.dao;

import com.elrelia.loc.locfly.model.LocationPoint;

import java.util.List;

public interface IncomingLocationDao {
    List<LocationPoint> getAll();

    void insertAll(List<LocationPoint> locationPoints);

    void delete(LocationPoint user);
}
