// Stand-in for the JPush push SDK, which is not served here.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's alias/tag callback: the result code (0 = done), the alias and the tags.
 */
public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
