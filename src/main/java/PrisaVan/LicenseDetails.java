package PrisaVan;

/**
 * The details of an installed licence.
 */
public class LicenseDetails {
}
