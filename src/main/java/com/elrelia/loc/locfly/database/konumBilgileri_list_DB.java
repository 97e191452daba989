/*
 * Declares an abstract Room database type that adds no DAO accessors.
 */
package com.elrelia.loc.locfly.database;

import android.arch.persistence.room.RoomDatabase;

public abstract class konumBilgileri_list_DB extends RoomDatabase {
}
