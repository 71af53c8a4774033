package com.sankuai.android.share.keymodule;

/**
 * A share channel of the SDK (poster, MiCar): the channel modules under the SDK's own name.
 */
public abstract class ShareChannel implements ShareModule {
}
