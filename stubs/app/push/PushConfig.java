// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package app.push;

/**
 * Stand-in for the chat SDK's push settings, held by app.contact.ChatSettings. No push service is
 * configured here, so it holds nothing.
 */
public class PushConfig {
}
