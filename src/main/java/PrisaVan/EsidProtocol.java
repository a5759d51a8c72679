package PrisaVan;

/**
 * Constants of the OFTP End Session (ESID) command.
 */
class EsidProtocol
{
    /** ESIDCR: the carriage return that ends the command. */
    public static final String SEPARATOR = "\r";
}
