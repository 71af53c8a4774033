/*
 * Configures and starts Picasso through two init steps. setUp, the picasso.setUp step, passes the
 * injected loader and config to Picasso. initAsync, the picasso.init step, is declared to depend
 * on that step, so it runs after them with the context.
 */
package com.talmetia.android.wrapper.image;

import android.content.Context;

import com.meituan.android.mmpaas.annotation.AutoWired;
import com.meituan.android.mmpaas.annotation.Init;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.load.data.c_2;
import com.squareup.picasso.model.e_2;

public class ImageInitAdapter {

    @Init(
            id = "picasso.init",
            dependsInitIds = "picasso.setUp",
            priority = 1950
    )
    public static void initAsync(Context context) {
        Picasso.U(context);
        Picasso.X(context);
    }


    @Init(
            id = "picasso.setUp"
    )
    public static void setUp(@AutoWired(id = "loader", optional = true) c_2 loader,
                             @AutoWired(id = "config", optional = true) e_2 config) {
        // Both injections are optional, so either may reach Picasso as null.
        Picasso.s0(loader);
        Picasso.r0(config);
    }
}
