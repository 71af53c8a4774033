package com.squareup.picasso;

/**
 * Holds the view that a load draws into.
 */
public abstract class ViewHolder {
}
