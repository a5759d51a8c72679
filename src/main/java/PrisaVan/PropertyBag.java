package PrisaVan;

import java.util.Properties;

/**
 * Named string properties of a connection (e.g. the access token, the SPN and tenant a login saves).
 */
public class PropertyBag extends Properties {
}
