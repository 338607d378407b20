/*
 * Schema version 3 is the last step of MigrationTwoEarHelper, whose two migrations carry version 1
 * and 2 files forward.
 */
package com.velratia.earjoy.database.chatModel;

import androidx.room.Database;
import androidx.room.RoomDatabase;

/** The two-ear translation history (file "transTwoEar"). */
@Database(entities = {XfTransTwoEarMessage.class}, version = 3, exportSchema = false)
public abstract class XfTransTwoEarDatabase extends RoomDatabase {
    public abstract XfTransTwoEarDao messageDao();
}
