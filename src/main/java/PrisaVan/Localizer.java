package PrisaVan;

/**
 * Message look-up for the formula functions (see Messages).
 */
public class Localizer extends Messages {
}
