package com.seltavia.m9official;

import com.bumptech.glide.request.RequestOptions;

/**
 * What Glide's annotation processor writes for the app's Glide module, by hand (the processor
 * can't run here): the app's request options, which GlideRequests stores.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {
}
