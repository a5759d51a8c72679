package PrisaVan;

/**
 * A table and its privileges, as metadata lists it.
 */
public class TablePrivilegeInfo {
}
