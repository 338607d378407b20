package com.velratia.earjoy.bean.gpt;

/** Request body of the speech-to-text call: the recorded audio bytes. */
public class GPTBody {
    private byte[] fileBytes;

    /**
     * Keeps the array it is given without copying, so later changes by the caller show through.
     */
    public void setFileBytes(byte[] fileBytes) {
        this.fileBytes = fileBytes;
    }
}
