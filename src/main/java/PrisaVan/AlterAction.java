package PrisaVan;

/**
 * One action of ALTER TABLE.
 */
public abstract class AlterAction {
}
