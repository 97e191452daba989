/*
 * Declares a Room database whose single access point is the IncomingLocationDao returned by
 * getGelenKonumDao.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.room.RoomDatabase;

import com.elrelia.loc.locfly.dao.IncomingLocationDao;

public abstract class gelen_konum_bilgi_DB extends RoomDatabase {

    public abstract IncomingLocationDao getGelenKonumDao();
}
