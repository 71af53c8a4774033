/*
 * Adds no members to ContainerTask and stays open for subclassing.
 */
package com.meituan.msc.modules.container;

public class DefaultContainerTaskB extends ContainerTask {
}
