package PrisaVan;

/**
 * A metadata row: a table (TableInfo is its row).
 */
public class TableMeta extends TablePrivilegeInfo {
}
