/*
 * Room access to the free-talk history: insert a row, read the newest rows by id, find a row by
 * its text and time, then set that row's translation and voice by id.
 */
package com.velratia.earjoy.database.transfreely;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface XfTransFreelyDao {
    @Insert
    void insert(XfTransFreelyMessage message);

    /** The ten newest messages, newest first. */
    @Query("SELECT * FROM XfTransFreelyMessage ORDER BY id DESC LIMIT 10")
    List<XfTransFreelyMessage> getLatestTen();

    /**
     * When several rows match, the one with the highest id is returned; null when none matches.
     */
    @Query("SELECT * FROM XfTransFreelyMessage WHERE result = :result AND messageTime = :messageTime ORDER BY id DESC LIMIT 1")
    XfTransFreelyMessage findByResult(String result, long messageTime);

    @Query("UPDATE XfTransFreelyMessage SET transResult = :transResult, voiceName = :voiceName WHERE id = :id")
    void updateTransResult(int id, String transResult, String voiceName);
}
