// Stand-in for the maker's dynamic resource delivery SDK (Mercury DDD): where a load may take a bundle from.
package com.meituan.met.mercury.load.core;

public enum DDLoadStrategy {
    NET_ONLY, LOCAL_FIRST, LOCAL_ONLY
}
