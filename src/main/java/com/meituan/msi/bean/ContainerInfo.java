package com.meituan.msi.bean;

/**
 * The container a call comes from: its type (e.g. "msc") and id.
 */
public class ContainerInfo {
    public String type;
    public String id;
    public String containerId;

    public ContainerInfo(String type, String id) {
        this.type = type;
        this.id = id;
        this.containerId = id;
    }
}
