package com.squareup.picasso.load.data;

/**
 * A custom data loader that an app may hand to Picasso at set-up (Picasso.s0); none is needed for URLs, files and
 * resources.
 */
public interface c_2 {
}
