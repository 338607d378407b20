package com.velratia.earjoy.database;

import androidx.room.PrimaryKey;

/**
 * One translated utterance, the columns shared by the three translation histories ("transAi",
 * "transFreelyAi", "transTwoEar"): type 1 spoken on the phone, 2 by the earbud side; transResult is
 * spoken with voiceName; isGptOrXF 0 went the iFlytek way, 1 the GPT way.
 */
public class TranslatedMessage {
    /**
     * Not an entity itself; each history's subclass is one and inherits these columns. With
     * autoGenerate, leave the id at 0 on insert so Room assigns the next one.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String result;
    private int type;
    /**
     * Can be filled after the insert through updateTransResult.
     */
    private String transResult;
    /**
     * Together with result, this finds a row again in findByResult, so it must be kept exactly as
     * inserted.
     */
    private long messageTime;
    private boolean pause;
    /**
     * voiceName and isGptOrXF came with later schema versions. Older rows read null and 0.
     */
    private String voiceName;
    private int isGptOrXF;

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

    public String getTransResult() {
        return transResult;
    }

    public void setTransResult(String transResult) {
        this.transResult = transResult;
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

    public String getVoiceName() {
        return voiceName;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public int getIsGptOrXF() {
        return isGptOrXF;
    }

    public void setIsGptOrXF(int isGptOrXF) {
        this.isGptOrXF = isGptOrXF;
    }
}
