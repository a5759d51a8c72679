package PrisaVan;

/**
 * The kinds of ALTER TABLE action on columns and names.
 */
public enum AlterActionType {
    ADD_COLUMN, ALTER_COLUMN, DROP_COLUMN, RENAME_TABLE, RENAME_COLUMN
}
