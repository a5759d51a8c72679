package PrisaVan;

/**
 * A parameter list a caller fills (add).
 */
public class ParameterCollection extends ParameterList {
}
