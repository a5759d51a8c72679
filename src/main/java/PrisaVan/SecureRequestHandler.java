/*
 * Wraps an HTTP client and keeps the request settings in a RequestBuilder. The setters forward
 * values to that builder, and configure reads or writes named properties by name, sending anything
 * unknown to the base class. A second builder holds a few options set only through configure.
 * Events from the base client are passed on to the creator when it implements RequestListener, and
 * are otherwise dropped. reset puts the primary builder, the post-to-file path, the header flag
 * and the timeout back to their defaults.
 */
package PrisaVan;

import java.util.Vector;

/**
 * Handles a secure HTTP request.
 *
 */
public class SecureRequestHandler extends HttpClientBase
{
    /**
     * requestBuilder gets every setter call and most properties; secondaryBuilder is written only
     * by configure, for AllowDifferentContentType, RequireEncryption, RequireSignature and,
     * together with requestBuilder, ContentIdWithBrackets.
     */
    private RequestBuilder requestBuilder = null;
    private int state = 0,  version = 1;
    private RequestListener listener = null;
    private RequestBuilder secondaryBuilder = null;
    private CertificateInfo keyStore = null;
    private CertificateInfo signer = null;
    private CertificateInfo recipient = null;
    /**
     * Only configure reads or writes useSignerCert, and reset leaves it as it is.
     */
    private boolean useSignerCert = true;
    private Vector headers = new Vector(), attachments = new Vector();
    private String postFilePath = null;
    private boolean includeHeaders = true;

    /**
     * Initializes a secure HTTP request handler.
     */
    public SecureRequestHandler(Object creator, Object api)
    {
        super(creator, api);
        // Both builders must exist before reset, which uses requestBuilder.
        requestBuilder = new RequestBuilder(api);
        secondaryBuilder = new RequestBuilder(api);
        try
        {
            // A DriverException from reset is swallowed, so construction always finishes.
            reset();
        }
        catch (DriverException e) {}
        // The listener is set once here; a creator that is not a RequestListener gets no events.
        if (creator instanceof RequestListener)
            listener = (RequestListener)creator;
    }

    public void setSubject(String value)
        throws DriverException
    {
        // This and each setter below pass the value straight to requestBuilder; secondaryBuilder
        // receives none of them.
        requestBuilder.setSubject(value);
    }

    public void setIssuer(String value)
        throws DriverException
    {
        requestBuilder.setIssuer(value);
    }

    public void setEncodedValue(String value)
    {
        // The only setter that decodes its value with TextDecoder first, and the only one that
        // declares no exception.
        requestBuilder.setEncodedValue(TextDecoder.decode(value));
    }

    public void setSerialNumber(String value)
        throws DriverException
    {
        requestBuilder.setSerialNumber(value);
    }

    public void setAlgorithmName(String value)
        throws DriverException
    {
        requestBuilder.setAlgorithmName(value);
    }

    public void setAudience(String value)
        throws DriverException
    {
        requestBuilder.setAudience(value);
    }

    public void setExpiry(String value)
        throws DriverException
    {
        requestBuilder.setExpiry(value);
    }

    public void setNonce(String value)
        throws DriverException
    {
        requestBuilder.setNonce(value);
    }

    public void setIdentifier(String value)
        throws DriverException
    {
        requestBuilder.setIdentifier(value);
    }

    public void setReplyTo(String value)
        throws DriverException
    {
        requestBuilder.setReplyTo(value);
    }

    public void setContentType(String value)
        throws DriverException
    {
        requestBuilder.setContentType(value);
    }

    public void setCharset(String value)
        throws DriverException
    {
        requestBuilder.setCharset(value);
    }

    public void setLocale(String value)
        throws DriverException
    {
        requestBuilder.setLocale(value);
    }

    public void setEncrypted(boolean value)
        throws DriverException
    {
        requestBuilder.setEncrypted(value);
    }

    public void setTimestamp(String value)
        throws DriverException
    {
        requestBuilder.setTimestamp(value);
    }

    public void setReference(String value)
        throws DriverException
    {
        requestBuilder.setReference(value);
    }

    public void setSigned(boolean value)
        throws DriverException
    {
        requestBuilder.setSigned(value);
    }

    public void setDisposition(String value)
        throws DriverException
    {
        requestBuilder.setDisposition(value);
    }

    public void setMimeType(String value)
        throws DriverException
    {
        requestBuilder.setMimeType(value);
    }

    public void setBoundary(String value)
        throws DriverException
    {
        requestBuilder.setBoundary(value);
    }

    public void setCompressed(boolean value)
        throws DriverException
    {
        requestBuilder.setCompressed(value);
    }

    public void setCommand(String value)
        throws DriverException
    {
        requestBuilder.setCommand(value);
    }

    public void setPath(String value)
        throws DriverException
    {
        requestBuilder.setPath(value);
    }

    public void setQueryString(String value)
        throws DriverException
    {
        requestBuilder.setQueryString(value);
    }

    public void setFragment(String value)
        throws DriverException
    {
        requestBuilder.setFragment(value);
    }

    public void setChunked(boolean value)
        throws DriverException
    {
        requestBuilder.setChunked(value);
    }

    public void setHost(String value)
        throws DriverException
    {
        requestBuilder.setHost(value);
    }

    public void setPort(String value)
        throws DriverException
    {
        requestBuilder.setPort(value);
    }

    public void setScheme(String value)
        throws DriverException
    {
        requestBuilder.setScheme(value);
    }

    public void setRealm(String value)
        throws DriverException
    {
        requestBuilder.setRealm(value);
    }

    public void setDomain(String value)
        throws DriverException
    {
        requestBuilder.setDomain(value);
    }

    public void setRole(String value)
        throws DriverException
    {
        requestBuilder.setRole(value);
    }

    public void setLimit(int value)
        throws DriverException
    {
        requestBuilder.setLimit(value);
    }

    public void setOrigin(String value)
        throws DriverException
    {
        requestBuilder.setOrigin(value);
    }

    public void setVia(String value)
        throws DriverException
    {
        requestBuilder.setVia(value);
    }

    public void setAccept(String value)
        throws DriverException
    {
        requestBuilder.setAccept(value);
    }

    public void setLanguage(String value)
        throws DriverException
    {
        requestBuilder.setLanguage(value);
    }

    public void setVerbose(boolean value)
        throws DriverException
    {
        requestBuilder.setVerbose(value);
    }

    public void setEncoding(String value)
        throws DriverException
    {
        requestBuilder.setEncoding(value);
    }

    public void setFreeFormText(String value)
        throws DriverException
    {
        requestBuilder.setFreeFormText(value);
    }

    public void setVersionTag(String value)
        throws DriverException
    {
        requestBuilder.setVersionTag(value);
    }

    /**
     * Gets or sets a property value.
     * @param def Property definition.
     * @throws DriverException
     */
    @Override
    protected String configure(PropertyRequest def)
        throws DriverException
    {
        // MessageDigest matches only on get; a set does not match any branch here and so goes to
        // super.configure.
        if (def.hasName("MessageDigest") && def.isGet())
            return ByteUtils.toText(requestBuilder.getMessageDigest());
        else if (def.hasName("PrependMessageWithCRLF"))
            return requestBuilder.prependMessageWithCrlf(def);
        else if (def.hasName("HTTPStatusLine") && def.isGet())
            return getStatusLine();
        else if (def.hasName("ContentIdWithBrackets"))
        {
            if (def.isGet())
                return ""+requestBuilder.isContentIdWithBrackets();
            // A set changes both builders, but a get reads only requestBuilder.
            requestBuilder.setContentIdWithBrackets(def.booleanValue());
            secondaryBuilder.setContentIdWithBrackets(def.booleanValue());
        }
        else if (def.hasName("IncludePrologueAndDTD"))
        {
            if (def.isGet())
                return ""+requestBuilder.isIncludePrologueAndDtd();
            requestBuilder.setIncludePrologueAndDtd(def.booleanValue());
        }
        else if (def.hasName("FreeFormTextAttribute"))
        {
            if (def.isGet())
                return ""+requestBuilder.getFreeFormTextAttribute();
            requestBuilder.setFreeFormTextAttribute(def.stringValue());
        }
        else if (def.hasName("RequestHeaders"))
        {
            // A set of RequestHeaders, or of RequestBody below, is accepted and ignored, returning
            // "".
            if (def.isGet())
                return requestBuilder.getRequestHeaders();
        }
        else if (def.hasName("RequestBody"))
        {
            if (def.isGet())
                return ByteUtils.toText(requestBuilder.getRequestBody());
        }
        else if (def.hasName("AuthScheme"))
        {
            if (def.isGet())
                return ""+getAuthScheme();
            setAuthScheme(def.keywordValue());
        }
        else if (def.hasName("Password"))
        {
            if (def.isGet())
                return getPassword();
            setPassword(def.stringValue());
        }
        else if (def.hasName("User"))
        {
            if (def.isGet())
                return getUser();
            setUser(def.stringValue());
        }
        else if (def.hasName("ApplyBase64Encoding"))
        {
            if (def.isGet())
                return ""+requestBuilder.isApplyBase64Encoding();
            requestBuilder.setApplyBase64Encoding(def.booleanValue());
        }
        else if (def.hasName("GlobalProcessCode"))
        {
            if (def.isGet())
                return requestBuilder.getGlobalProcessCode();
            requestBuilder.setGlobalProcessCode(def.stringValue());
        }
        else if (def.hasName("FromPartnerClassificationCode"))
        {
            if (def.isGet())
                return requestBuilder.getFromPartnerClassificationCode();
            requestBuilder.setFromPartnerClassificationCode(def.stringValue());
        }
        else if (def.hasName("ToPartnerClassificationCode"))
        {
            if (def.isGet())
                return requestBuilder.getToPartnerClassificationCode();
            requestBuilder.setToPartnerClassificationCode(def.stringValue());
        }
        else if (def.hasName("TimeToAcknowledgeAcceptance"))
        {
            if (def.isGet())
                return requestBuilder.getTimeToAcknowledgeAcceptance();
            requestBuilder.setTimeToAcknowledgeAcceptance(def.stringValue());
        }
        else if (def.hasName("TimeToAcknowledgeReceipt"))
        {
            if (def.isGet())
                return requestBuilder.getTimeToAcknowledgeReceipt();
            requestBuilder.setTimeToAcknowledgeReceipt(def.stringValue());
        }
        else if (def.hasName("TimeToPerform"))
        {
            if (def.isGet())
                return requestBuilder.getTimeToPerform();
            requestBuilder.setTimeToPerform(def.stringValue());
        }
        else if (def.hasName("TransactionCode"))
        {
            if (def.isGet())
                return requestBuilder.getTransactionCode();
            requestBuilder.setTransactionCode(def.stringValue());
        }
        else if (def.hasName("TransactionId"))
        {
            if (def.isGet())
                return requestBuilder.getTransactionId();
            requestBuilder.setTransactionId(def.stringValue());
        }
        else if (def.hasName("AllowDifferentContentType"))
        {
            // These three options live only on secondaryBuilder, and reset does not clear them.
            if (def.isGet())
                return ""+secondaryBuilder.isAllowDifferentContentType();
            secondaryBuilder.setAllowDifferentContentType(def.booleanValue());
        }
        else if (def.hasName("UseSignerCert"))
        {
            if (def.isGet())
                return ""+useSignerCert;
            useSignerCert = def.booleanValue();
        }
        else if (def.hasName("RequireEncryption"))
        {
            if (def.isGet())
                return ""+secondaryBuilder.isRequireEncryption();
            secondaryBuilder.setRequireEncryption(def.booleanValue());
        }
        else if (def.hasName("RequireSignature"))
        {
            if (def.isGet())
                return ""+secondaryBuilder.isRequireSignature();
            secondaryBuilder.setRequireSignature(def.booleanValue());
        }
        else if (def.hasName("PostToFile"))
        {
            if (def.isGet())
                return postFilePath;
            // nullableStringValue lets the path be cleared; reset also sets it back to null.
            postFilePath = def.nullableStringValue();
        }
        else if (def.hasName("IncludeHeaders"))
        {
            // Returns "True" or "False" with capitals, whereas the other booleans give "true" or
            // "false" through string concatenation.
            if (def.isGet())
                return (includeHeaders?"True":"False");
            includeHeaders = def.booleanValue();
        }
        else
            return super.configure(def);

        // Every handled set returns an empty string.
        return "";
    }

    /**
     * Resets the request settings.
     * @throws DriverException
     */
    @Override
    public void reset()
        throws DriverException
    {
        // secondaryBuilder and useSignerCert are not reset, and the timeout goes back to 60.
        requestBuilder.reset();
        postFilePath = null;
        includeHeaders = true;
        setTimeout(60);
    }

    @Override
    public void onStatus(int code, String data)
    {
        // Each event below is passed on only when a listener exists.
        if (listener != null)
            listener.onStatus(code, data);
    }

    @Override
    public void onNotice(int type, String data)
    {
        if (listener != null)
            listener.onNotice(type, data);
    }

    @Override
    public void onPrompt(String key, boolean[] data)
    {
        if (listener != null)
            listener.onPrompt(key, data);
    }

    @Override
    public void onCertificateDetails(String key, String subject, String issuer, String serialNumber,
                  String algorithmName, boolean isValid)
    {
        // Certificate details are also held back while eventBlocker is set.
        if (listener != null && eventBlocker == null)
            listener.onCertificateDetails(key, subject, issuer, serialNumber, algorithmName, isValid);
    }

    @Override
    public void onDataChunk(int id, long error, int errorSize, byte[] errorMsg)
    {
        if (listener != null)
            listener.onDataChunk(id, error, errorSize, errorMsg);
    }

    @Override
    public void onMessage(String data)
    {
        if (listener != null)
            listener.onMessage(data);
    }

    @Override
    public void onContent(byte[] content, String contentID, String charset, String locale,
                  boolean[] headerAttached)
    {
        if (listener != null)
            listener.onContent(content, contentID, charset, locale, headerAttached);
    }

    @Override
    public void onReport(int type, String data)
    {
        if (listener != null)
            listener.onReport(type, data);
    }
}
