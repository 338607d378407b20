package com.velratia.earjoy.database.chatModel;

import androidx.room.Entity;

import com.velratia.earjoy.database.TranslatedMessage;

/** One utterance of the two-ear translation. */
@Entity
public class XfTransTwoEarMessage extends TranslatedMessage {
}
