package com.velratia.earjoy.database.chatModel;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * Upgrades of "transTwoEar": version 2 adds the voice a translation is spoken with, version 3 the way it
 * was made (isGptOrXF). The earlier schemas are not in the sources; these follow the columns' order.
 */
public class MigrationTwoEarHelper {
    /**
     * Given both migrations, Room takes a version 1 file to 3 by running 1→2 and then 2→3.
     */
    public static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Nullable TEXT, so existing rows read voiceName as null.
            database.execSQL("ALTER TABLE XfTransTwoEarMessage ADD COLUMN voiceName TEXT");
        }
    };

    public static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // NOT NULL needs a default for existing rows. 0 marks them as made the iFlytek way.
            database.execSQL("ALTER TABLE XfTransTwoEarMessage ADD COLUMN isGptOrXF INTEGER NOT NULL DEFAULT 0");
        }
    };
}
