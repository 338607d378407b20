/*
 * Room access to the translation-screen history: insert a row, read the ten newest by id, find one
 * by text and time, then set its translation and voice by id.
 */
package com.velratia.earjoy.database.xf;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface XfMessageDao {
    @Insert
    void insert(XfAiMessage message);

    /** The ten newest messages, newest first. */
    @Query("SELECT * FROM XfAiMessage ORDER BY id DESC LIMIT 10")
    List<XfAiMessage> getLatestTen();

    /**
     * Highest id wins among equal matches; null when none matches.
     */
    @Query("SELECT * FROM XfAiMessage WHERE result = :result AND messageTime = :messageTime ORDER BY id DESC LIMIT 1")
    XfAiMessage findByResult(String result, long messageTime);

    @Query("UPDATE XfAiMessage SET transResult = :transResult, voiceName = :voiceName WHERE id = :id")
    void updateTransResult(int id, String transResult, String voiceName);
}
