package PrisaVan;

/**
 * The base of the commands.
 */
public class CommandBase {
}
