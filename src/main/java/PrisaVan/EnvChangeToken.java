package PrisaVan;

/**
 * ENVCHANGE (0xE3): a change of the session environment. The third constructor argument is the new
 * value as the wire carries it first (a RoutingInfo for type 20), the fourth the old value; type and
 * envType, value and newValue are the names the callers read them by.
 */
public class EnvChangeToken extends TdsToken {
    public final int length;
    public final int type;
    public final int envType;
    public final Object value;
    public final Object newValue;
    public final Object oldValue;

    public EnvChangeToken(int length, int type, Object newValue, Object oldValue) {
        super(227);
        this.length = length;
        this.type = type;
        this.envType = type;
        this.value = newValue;
        this.newValue = newValue;
        this.oldValue = oldValue;
    }
}
