/*
 * Schema version 1 with a single table. Schema export is off, so Room writes no schema file for
 * it.
 */
package com.velratia.earjoy.database.ai;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The AI chat history (file "chatAi"). */
@Database(entities = {AiMessage.class}, version = 1, exportSchema = false)
public abstract class MyMessageDatabase extends RoomDatabase {
    public abstract MessageDao messageDao();
}
