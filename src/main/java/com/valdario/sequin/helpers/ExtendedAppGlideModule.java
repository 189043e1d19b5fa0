package com.valdario.sequin.helpers;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * The entry point for a custom {@link com.bumptech.glide.module.AppGlideModule}.
 */
@GlideModule
public class ExtendedAppGlideModule extends AppGlideModule { }
