/*
 * Checks, in one sequence, three things about ChatSettings. It reads and writes its own values
 * while no connection is set. It switches to the connection's values once one is set. Afterwards
 * it keeps only what each setter also wrote locally.
 */
package app.contact;

import com.hyphenate.chat.adapter.EMAChatConfig;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Chat settings: local values until a connection is set, then the connection's. */
public class ChatSettingsTest {

    @Test
    public void valuesLiveLocallyOrOnTheConnection() {
        ChatSettings settings = new ChatSettings();
        settings.setSoundEnabled(false);
        assertFalse(settings.isSoundEnabled());

        EMAChatConfig connection = new EMAChatConfig();
        settings.setConnection(connection);
        // A fresh EMAChatConfig reports sound as enabled, which replaces the local false.
        assertTrue(settings.isSoundEnabled());
        settings.setSoundEnabled(true);
        settings.setTypingEnabled(false);
        settings.setEncrypted(true);
        // Typing and encryption written while connected must reach the connection object itself.
        assertFalse(connection.isTypingEnabled());
        assertTrue(connection.isEncrypted());

        settings.setConnection(null);
        // the sound setter wrote only the connection; typing and encryption were written both ways
        assertFalse(settings.isSoundEnabled());
        assertFalse(settings.isTypingEnabled());
        assertTrue(settings.isEncrypted());
        assertTrue(settings.isMuted());
    }
}
