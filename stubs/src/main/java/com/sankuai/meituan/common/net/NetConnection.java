// Stand-in for the maker's common network library (com.sankuai.meituan.common.net): a connection whose host-IP
// lookup the app's hook guards. Nothing here opens connections of its own.
package com.sankuai.meituan.common.net;

public class NetConnection {
}
