// Stand-in for the maker's dynamic native-library loader: the libraries a download asks for.
package com.meituan.android.loader;

import java.util.ArrayList;
import java.util.List;

public class DynLoadConfig {
    final List<String> soNames;

    DynLoadConfig(List<String> soNames) {
        this.soNames = soNames;
    }

    public static class Builder {
        private final List<String> soNames = new ArrayList<>();

        public Builder setSoNames(List<String> names) {
            soNames.clear();
            if (names != null) {
                soNames.addAll(names);
            }
            return this;
        }

        public DynLoadConfig build() {
            return new DynLoadConfig(new ArrayList<>(soNames));
        }
    }
}
