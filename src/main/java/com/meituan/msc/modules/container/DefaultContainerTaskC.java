/*
 * Adds no members to ContainerTask and is final, so cannot be extended.
 */
package com.meituan.msc.modules.container;

public final class DefaultContainerTaskC extends ContainerTask {
}
