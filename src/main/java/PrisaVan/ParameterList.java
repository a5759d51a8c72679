package PrisaVan;

import java.util.ArrayList;

/**
 * The parameters of a statement, in order.
 */
public class ParameterList extends ArrayList<Parameter> {
}
