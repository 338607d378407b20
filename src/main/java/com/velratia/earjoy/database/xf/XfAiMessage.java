package com.velratia.earjoy.database.xf;

import androidx.room.Entity;

import com.velratia.earjoy.database.TranslatedMessage;

/** One utterance of the translation screen. */
@Entity
public class XfAiMessage extends TranslatedMessage {
}
