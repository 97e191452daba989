/*
 * Declares a Room database whose single access point is the ContactDao from getKisilerListDao.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.room.RoomDatabase;

import com.elrelia.loc.locfly.dao.ContactDao;

public abstract class kisiler_list_DB extends RoomDatabase {

    public abstract ContactDao getKisilerListDao();
}
