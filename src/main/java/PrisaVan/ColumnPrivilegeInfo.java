package PrisaVan;

/**
 * A column and its privileges, as metadata lists it.
 */
public class ColumnPrivilegeInfo {
}
