package PrisaVan;

/**
 * A parameter list built up by the caller.
 */
public class ParameterCollection extends ParameterList {
}
