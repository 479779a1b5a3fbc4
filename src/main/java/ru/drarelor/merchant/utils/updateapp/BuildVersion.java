/*
 * Parses a dotted version name into numeric major, minor and patch parts plus an optional beta
 * tag. It also tells whether one version is higher than another, which CheckUpdate uses to compare
 * the server build with the installed one.
 */
package ru.drarelor.merchant.utils.updateapp;

import ru.drarelor.merchant.common.logger.Logger;

public class BuildVersion {
    // бета версия
    private String  beta;

    // при каждом существенном изменении.
    private Long major;

    // при выпуске обновления
    private Long minor;

    // патч
    private Long patch = 0L;

    public BuildVersion(String version) {
        parse(version);
    }

    /**
     * "1.2.3" gives major 1, minor 2, patch 3, and "1.2.3.rc" also sets beta to "rc". In "1.2.rc"
     * the patch fails to parse and stays 0, and "rc" becomes beta. With fewer than two parts,
     * major and minor stay null. A non-numeric major or minor throws NumberFormatException.
     */
    private void parse(String version) {
        final String[] array = version.split("\\.");
        if(array.length >= 4) {
            beta = array[3];
        }
        if(array.length >= 2) {
            major = Long.parseLong(array[0]);
            minor = Long.parseLong(array[1]);
        }
        if(array.length >= 3) {
            try {
                patch = Long.parseLong(array[2]);
            } catch (NumberFormatException e) {
                Logger.log("it is not a patch number: " + array[2]);
                beta = array[2];
            }
        }
    }

    // true, если эта версия выше переданной
    public boolean isHeight(BuildVersion curFixVersion, boolean watchBeta) {
        // Checks major, then minor, then patch. 2.0 beats 1.9, and 1.3.0 beats 1.2.9. With
        // watchBeta, equal numbers also count as higher when this version has a beta tag: 1.2.4.b
        // against 1.2.4 gives true, but false without watchBeta. A null major or minor throws when
        // unboxed.
        if(major <= curFixVersion.major) {
            if(major.equals(curFixVersion.major)) {
                if(minor > curFixVersion.minor) {
                    return true;
                } else if(minor.equals(curFixVersion.minor)) {
                    if(watchBeta) {
                        if(patch > curFixVersion.patch) {
                            return true;
                        } else if(patch.equals(curFixVersion.patch)) {
                            return (beta != null) ? true : false;
                        }
                    } else {
                        if(patch > curFixVersion.patch) {
                            return true;
                        }
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return "BuildVersion{" +
                "major=" + major +
                ",minor=" + minor +
                ",patch=" + patch +
                ",beta=" + beta +
                '}';
    }
}
