/*
 * Declares a Room database whose single access point is the TrueMessageDao from
 * getTrueMessageListDao.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.room.RoomDatabase;

import com.elrelia.loc.locfly.dao.TrueMessageDao;

public abstract class true_message_list_DB extends RoomDatabase {

    public abstract TrueMessageDao getTrueMessageListDao();


}
