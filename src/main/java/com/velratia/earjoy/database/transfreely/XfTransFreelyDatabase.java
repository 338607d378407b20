/*
 * Room database of the free-talk history, at schema version 3, the last step of
 * MigrationFreelyHelper; Room generates messageDao.
 */
package com.velratia.earjoy.database.transfreely;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The free-talk translation history (file "transFreelyAi"). */
@Database(entities = {XfTransFreelyMessage.class}, version = 3, exportSchema = false)
public abstract class XfTransFreelyDatabase extends RoomDatabase {
    public abstract XfTransFreelyDao messageDao();
}
