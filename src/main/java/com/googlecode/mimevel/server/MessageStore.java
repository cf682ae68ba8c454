/*
 * Moves server messages between the global GameConfig.serverMessages list and SharedPreferences.
 * The read methods rebuild a MessageRecord from one key's stored text, date and version, falling
 * back to "", "0" and -1 when unset. storeMessages writes every queued message with a known key
 * into one editor and updates its show flag. It then empties the queue and commits.
 * ServerPostTask.onPostExecute is what fills the queue.
 */
package com.googlecode.mimevel.server;

import android.content.SharedPreferences;

import com.pelsavia.tutorial.GameConfig;

public class MessageStore {

    public static MessageRecord readMaltaDokuMessage(SharedPreferences mPrefs){
        // The default version of -1 makes any server version of 0 or more count as newer.
        return new MessageRecord("server_maltadoku_message", mPrefs.getString("server_maltadoku_message", ""),  mPrefs.getString("server_maltadoku_message_date", "0"), mPrefs.getInt("server_maltadoku_message_version", -1));
    }

    public static MessageRecord readWelcomeMessage(SharedPreferences mPrefs){
        return new MessageRecord("server_welcome_message", mPrefs.getString("server_welcome_message", ""),  mPrefs.getString("server_welcome_message_date", "0"), mPrefs.getInt("server_welcome_message_version", -1));
    }

    public static void storeMessages(SharedPreferences mPrefs) {
        // With a null or empty queue nothing is written and the list is left alone.
        if (GameConfig.serverMessages == null || GameConfig.serverMessages.size() <= 0) return;
        SharedPreferences.Editor prefsEditor = mPrefs.edit();
        for (int i = 0; i<GameConfig.serverMessages.size(); i++ ) {
            ServerMessage myMessage = GameConfig.serverMessages.get(i);
            switch (myMessage.key) {
                case "server_maltadoku_message": {
                    prefsEditor.putString("server_maltadoku_message", myMessage.value);
                    // The stored date is the local time of storing, in milliseconds, not a value
                    // from the server.
                    prefsEditor.putString("server_maltadoku_message_date", String.valueOf(System.currentTimeMillis()));
                    // A show of 0 forces the flag off. Otherwise the flag is raised only when the
                    // version grows: stored 2 and incoming 3 turns it on, while incoming 2 leaves
                    // it as it was.
                    if (myMessage.show == 0) prefsEditor.putBoolean("server_maltadoku_message_show", false);
                    else {
                        // Le a versão atual na memória (mPrefs, não o prefsEditor)
                        int version = mPrefs.getInt("server_maltadoku_message_version", -1);
                        // Two queued messages with the same key in one batch are both compared
                        // against the version from before the batch.
                        if (myMessage.version > version) {
                            prefsEditor.putBoolean("server_maltadoku_message_show", true);
                        }
                    }
                    // The version is saved whatever show is, so resending the same version later
                    // does not raise the flag again.
                    prefsEditor.putInt("server_maltadoku_message_version", myMessage.version);
                    break;
                }
                case "server_welcome_message": {
                    prefsEditor.putString("server_welcome_message", myMessage.value);
                    prefsEditor.putString("server_welcome_message_date", String.valueOf(System.currentTimeMillis()));
                    if (myMessage.show == 0) prefsEditor.putBoolean("server_welcome_message_show", false);
                    else {
                        // Le a versão atual na memória (mPrefs, não o prefsEditor)
                        int version = mPrefs.getInt("server_welcome_message_version", -1);
                        if (myMessage.version > version) {
                            prefsEditor.putBoolean("server_welcome_message_show", true);
                        }
                    }
                    prefsEditor.putInt("server_welcome_message_version", myMessage.version);
                    break;
                }
                // Unknown keys are skipped but are still removed by the clear below.
                default: {
                    // Apenas ignorar
                }
            }
        }
        // The queue is emptied before the synchronous commit, whose boolean result is not checked.
        GameConfig.serverMessages.clear();
        prefsEditor.commit();
    }
}
