package com.elneto.mibaby;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The application's Glide module. Modules declared in the manifest are not parsed.
 */
public class MiAppGlideModule extends AppGlideModule {

    /**
     * Returning false means Glide does not look for modules declared in the manifest.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

}
