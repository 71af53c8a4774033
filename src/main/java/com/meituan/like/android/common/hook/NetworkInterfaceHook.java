/*
 * Replaces network-address and time-sync calls so that they return empty results while
 * AppForegroundChecker reports the app in the background. Each method takes the original receiver
 * (thiz) and either forwards to the real call or returns an empty value: a zero-length byte array,
 * "", an empty Enumeration, false, or a stop result that skips NetConnection's original method.
 * Some methods apply the rule only when AppChannelUtil.isChannelApk("honor") is true. In that case
 * getIpAddressString returns "" whatever the foreground state.
 */
package com.meituan.like.android.common.hook;

import com.dianping.base.push.pushservice.util.PushNetworkUtil;
import com.meituan.android.time.TimeSource;
import com.meituan.like.android.common.utils.AppChannelUtil;
import com.meituan.like.android.common.utils.NetworkUtil;
import com.meituan.like.android.init.AppForegroundChecker;
import com.sankuai.meituan.common.net.NetConnection;
import com.sankuai.waimai.manipulator.runtime.ManipulatorResult;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * 应用处于后台时，屏蔽网络地址相关的访问
 */
public class NetworkInterfaceHook {
    public static byte[] getAddress(Inet6Address thiz) {
        // Outside the "honor" channel the real address bytes are returned even in background.
        // Inside it, a background call gets new byte[0], not null.
        if (AppChannelUtil.isChannelApk("honor")) {
            if (AppForegroundChecker.isForeground()) {
                return thiz.getAddress();
            }
            return new byte[0];
        }
        return thiz.getAddress();
    }

    public static String getHostAddress(InetAddress thiz) {
        if (AppForegroundChecker.isForeground()) {
            return thiz.getHostAddress();
        }
        return "";
    }


    public static Enumeration<InetAddress> getInetAddresses(NetworkInterface thiz) {
        if (AppForegroundChecker.isForeground()) {
            return thiz.getInetAddresses();
        }
        // 创建一个空的内部类，实现 Enumeration
        class EmptyAddresses implements Enumeration<InetAddress> {
            @Override
            public InetAddress nextElement() {
                // Follows the Enumeration contract: nextElement on an exhausted enumeration throws
                // NoSuchElementException, and hasMoreElements below returns false.
                throw new NoSuchElementException();
            }

            @Override
            public boolean hasMoreElements() {
                return false;
            }
        }
        // 返回一个空的 Enumeration 实例
        return new EmptyAddresses();
    }

    public static String getIpAddressString() {
        if (AppChannelUtil.isChannelApk("honor")) {
            return "";
        }
        return PushNetworkUtil.getIp();
    }

    public static String getLocalIP() {
        if (AppForegroundChecker.isForeground()) {
            return NetworkUtil.getLocalIpAddress();
        }
        return "";
    }

    public static ManipulatorResult<Void> newHostIP(NetConnection thiz, SocketAddress socketAddress) {
        if (AppForegroundChecker.isForeground()) {
            return ManipulatorResult.proceed();
        }
        // stop() keeps the original newHostIP body from running while the app is in background.
        return ManipulatorResult.stop();
    }

    public static boolean requestTime(TimeSource thiz, String str, int i) {
        if (AppChannelUtil.isChannelApk("honor")) {
            if (AppForegroundChecker.isForeground()) {
                return thiz.sync(str, i);
            }
            // 后台不更新时间
            return false;
        }
        return thiz.sync(str, i);
    }
}
