/*
 * Enumerates three scope values: CLASS, PACKAGE and NONE.
 */
package com.sankuai.waimai.manipulator.scope;

public enum Scope {
    CLASS, PACKAGE, NONE
}
