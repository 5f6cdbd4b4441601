// Stand-in for the Hyphenate (Easemob) chat SDK, which is not served here.
package com.hyphenate.exceptions;

import com.hyphenate.chat.adapter.EMAError;

/**
 * Stand-in for the chat SDK's checked exception, made from a filled error holder.
 */
public class HyphenateException extends Exception {

    public HyphenateException(EMAError error) {
        super(error.toString());
    }
}
