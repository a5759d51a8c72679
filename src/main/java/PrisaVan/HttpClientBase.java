package PrisaVan;

/**
 * Base of the HTTP request components: the authentication and timeout properties, the status line
 * of the last response, and the "name" / "name=value" configuration entry that subclasses extend
 * by overriding configure. Its events are the RequestListener callbacks.
 */
public abstract class HttpClientBase implements RequestListener
{
    /** While set, certificate events are not raised. */
    protected Object eventBlocker = null;
    private int timeout = 60;
    private String statusLine = "";
    private String authScheme = "Basic";
    private String user = "";
    private String password = "";

    public HttpClientBase(Object creator, Object api)
    {
    }

    /**
     * Gets ("name") or sets ("name=value") a configuration setting.
     * @return the value for a get, "" for a set.
     */
    public String config(String setting)
        throws DriverException
    {
        return configure(new PropertyRequest(setting));
    }

    protected String configure(PropertyRequest def)
        throws DriverException
    {
        if (def.hasName("Timeout"))
        {
            if (def.isGet())
                return "" + timeout;
            setTimeout(def.getInt());
        }
        return "";
    }

    public void reset()
        throws DriverException
    {
        timeout = 60;
        statusLine = "";
        authScheme = "Basic";
        user = "";
        password = "";
    }

    public void setTimeout(int seconds)
    {
        timeout = seconds;
    }

    public String getStatusLine()
    {
        return statusLine;
    }

    public String getAuthScheme()
    {
        return authScheme;
    }

    public void setAuthScheme(String value)
    {
        authScheme = value;
    }

    public String getUser()
    {
        return user;
    }

    public void setUser(String value)
    {
        user = value;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String value)
    {
        password = value;
    }
}
