/*
 * Subclasses CommandBase without adding or overriding any members.
 */
package PrisaVan;

public class EmptyCommandBase extends CommandBase
{
}
