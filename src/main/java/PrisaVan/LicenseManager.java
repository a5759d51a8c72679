package PrisaVan;

/**
 * Reports the installed licence. No licence is installed with this library and none is made here,
 * so every look-up reports that there is none.
 */
public class LicenseManager {
    public static String getLicenseText() {
        return null;
    }

    public static String getSerialNumber(boolean[] trial, boolean[] expired, int[] daysLeft) throws Exception {
        throw new Exception("No licence is installed.");
    }

    public static LicenseDetails getLicenseDetails() {
        return null;
    }
}
