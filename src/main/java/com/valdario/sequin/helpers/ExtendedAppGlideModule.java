package com.valdario.sequin.helpers;

import com.bumptech.glide.module.AppGlideModule;

/**
 * The entry point for a custom {@link com.bumptech.glide.module.AppGlideModule}.
 */
public class ExtendedAppGlideModule extends AppGlideModule { }
