/*
 * Declares a Room database whose single access point is the OutgoingLocationDao returned by
 * getGidenKonumDao.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.room.RoomDatabase;

import com.elrelia.loc.locfly.dao.OutgoingLocationDao;

public abstract class giden_konum_bilgi_DB extends RoomDatabase {

    public abstract OutgoingLocationDao getGidenKonumDao();
}
