/*
 * Room access to the two-ear history. A message is inserted, later found again by its exact text
 * and time, and then has its translation and voice filled in by id.
 */
package com.velratia.earjoy.database.chatModel;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface XfTransTwoEarDao {
    @Insert
    void insert(XfTransTwoEarMessage message);

    /** The ten newest messages, newest first. */
    @Query("SELECT * FROM XfTransTwoEarMessage ORDER BY id DESC LIMIT 10")
    List<XfTransTwoEarMessage> getLatestTen();

    /**
     * When text and time repeat, the highest id wins. Null when nothing matches.
     */
    @Query("SELECT * FROM XfTransTwoEarMessage WHERE result = :result AND messageTime = :messageTime ORDER BY id DESC LIMIT 1")
    XfTransTwoEarMessage findByResult(String result, long messageTime);

    @Query("UPDATE XfTransTwoEarMessage SET transResult = :transResult, voiceName = :voiceName WHERE id = :id")
    void updateTransResult(int id, String transResult, String voiceName);
}
