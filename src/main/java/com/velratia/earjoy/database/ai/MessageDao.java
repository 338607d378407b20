/*
 * Room implements both calls. getLatestTen returns fewer than ten rows, or an empty list, when the
 * table holds fewer.
 */
package com.velratia.earjoy.database.ai;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MessageDao {
    @Insert
    void insert(AiMessage message);

    /** The ten newest messages, newest first. */
    @Query("SELECT * FROM AiMessage ORDER BY id DESC LIMIT 10")
    List<AiMessage> getLatestTen();
}
