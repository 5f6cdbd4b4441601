/*
 * Wraps a shared group file, storing as its entity a new EMAMucShareFile built from the one passed
 * in.
 */
package app.contact;

import com.hyphenate.chat.adapter.EMAMucShareFile;

public class ShareFile extends EntityWrapper<EMAMucShareFile>{

    public ShareFile(EMAMucShareFile file) {
        this.entity = new EMAMucShareFile(file);
    }
}
