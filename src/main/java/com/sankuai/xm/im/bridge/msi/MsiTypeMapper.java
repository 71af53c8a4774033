/*
 * Maps a container type to an MSI type name prefixed with "msi_": "titans" gives "msi_knb", "msc",
 * "mrn" and "mmp" keep their names, anything else gives "msi_known", and null stays null.
 */
package com.sankuai.xm.im.bridge.msi;

public class MsiTypeMapper {

    public static String toMsiType(String containerType) {
        if (containerType == null) return null;
        String type;
        switch (containerType) {
            case "titans":
                type = "knb";
                break;
            case "msc":
                type = "msc";
                break;
            case "mrn":
                type = "mrn";
                break;
            case "mmp":
                type = "mmp";
                break;
            default:
                type = "known";
                break;
        }
        return "msi_" + type;
    }
}
