package com.meituan.msc.modules.manager;

/**
 * A part of an engine that its modules can reach (container manager, pages).
 */
public interface ModuleComponent {
}
