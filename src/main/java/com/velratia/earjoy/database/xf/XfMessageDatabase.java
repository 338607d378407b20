/*
 * Room database of the translation-screen history at version 3, the last step of MigrationHelper;
 * Room generates messageDao.
 */
package com.velratia.earjoy.database.xf;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The translation history (file "transAi"). */
@Database(entities = {XfAiMessage.class}, version = 3, exportSchema = false)
public abstract class XfMessageDatabase extends RoomDatabase {
    public abstract XfMessageDao messageDao();
}
