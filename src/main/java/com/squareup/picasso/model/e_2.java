package com.squareup.picasso.model;

/**
 * Optional loader configuration handed to Picasso at set-up (Picasso.r0).
 */
public class e_2 {
}
