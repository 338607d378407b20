/*
 * Room entity of the AI chat table. Room maps each field with a getter and setter to a column of
 * the same name. Because id is generated on insert, a new message leaves it at 0.
 */
package com.velratia.earjoy.database.ai;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** One AI chat message: type 1 the AI's, 2 the user's; pause is true while it is read aloud. */
@Entity
public class AiMessage {
    /**
     * Leave this at 0 when inserting. Room treats 0 as unset, and SQLite assigns the next row id,
     * which MessageDao.getLatestTen sorts by.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String result;
    private int type;
    private int multipleOptions;
    private long messageTime;
    private boolean pause;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public void setMultipleOptions(int multipleOptions) {
        this.multipleOptions = multipleOptions;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public boolean isPause() {
        return pause;
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }
}
