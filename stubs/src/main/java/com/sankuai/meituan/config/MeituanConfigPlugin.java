// Stand-in for the maker's config plugin (com.sankuai.meituan.config): the passport configuration a non-main process
// uses; the passport defaults apply, so it adds nothing to ConfigPlugin.
package com.sankuai.meituan.config;

import com.meituan.passport.plugins.ConfigPlugin;

public class MeituanConfigPlugin extends ConfigPlugin {
}
