package com.velratia.earjoy.database.transfreely;

import androidx.room.Entity;

import com.velratia.earjoy.database.TranslatedMessage;

/** One utterance of the free-talk translation. */
@Entity
public class XfTransFreelyMessage extends TranslatedMessage {
}
