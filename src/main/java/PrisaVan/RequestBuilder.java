/*
 * Collects string fields in a map and boolean options in a set, then composes a RosettaNet message
 * from them on demand. Setters only record values. getRequestHeaders and getRequestBody read the
 * current state each time they are called, and getMessageDigest hashes a freshly built body, so
 * every setter must run before these are read. The body is four MIME parts written by part, three
 * of them XML built with xml, tag and el, followed by the closing boundary. reset returns
 * everything to empty and picks a new boundary.
 */
package PrisaVan;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the fields of a RosettaNet (RNIF 2.0) request and composes its message: the HTTP headers,
 * the multipart/related body (Preamble, Delivery Header, Service Header, Service Content) and its digest.
 */
public class RequestBuilder
{
    /**
     * Each pair maps a field key to the header it is written as. Only these four optional headers
     * are written, and only when their field is non-empty.
     */
    private static final String[][] HEADERS = {
        {"Accept", "Accept"}, {"Language", "Accept-Language"}, {"Via", "Via"}, {"Origin", "Origin"}};

    /**
     * Values are never null because put turns null into "". get returns "" for a missing key, so
     * readers test length rather than null.
     */
    private final Map<String, String> fields = new HashMap<>();
    /**
     * A name is present exactly while its option is true; absence means false.
     */
    private final Set<String> flags = new HashSet<>();
    private byte[] encodedValue;

    public RequestBuilder(Object api)
    {
        // The constructor starts from the same state reset produces; its argument is not stored.
        reset();
    }

    public void reset()
    {
        fields.clear();
        flags.clear();
        // reset also replaces a boundary set through setBoundary, so setBoundary has to be called
        // after any reset. The new boundary is "RNIF_" followed by the hyphen-free unique id.
        fields.put("Boundary", "RNIF_" + StringUtils.uniqueId().replace("-", ""));
        // An empty array lets getRequestBody write an empty Service Content part before any
        // content is set.
        encodedValue = new byte[0];
    }

    private String get(String name)
    {
        return fields.getOrDefault(name, "");
    }

    private void put(String name, String value)
    {
        fields.put(name, value == null ? "" : value);
    }

    private void flag(String name, boolean value)
    {
        // Setting false removes the name, so a flag can be turned off again after being set.
        if (value)
            flags.add(name);
        else
            flags.remove(name);
    }

    public void setSubject(String value) { put("Subject", value); }
    public void setIssuer(String value) { put("Issuer", value); }
    public void setSerialNumber(String value) { put("SerialNumber", value); }
    public void setAlgorithmName(String value) { put("AlgorithmName", value); }
    public void setAudience(String value) { put("Audience", value); }
    public void setExpiry(String value) { put("Expiry", value); }
    public void setNonce(String value) { put("Nonce", value); }
    public void setIdentifier(String value) { put("Identifier", value); }
    public void setReplyTo(String value) { put("ReplyTo", value); }
    public void setContentType(String value) { put("ContentType", value); }
    public void setCharset(String value) { put("Charset", value); }
    public void setLocale(String value) { put("Locale", value); }
    public void setTimestamp(String value) { put("Timestamp", value); }
    public void setReference(String value) { put("Reference", value); }
    public void setDisposition(String value) { put("Disposition", value); }
    public void setMimeType(String value) { put("MimeType", value); }
    public void setBoundary(String value) { put("Boundary", value); }
    public void setCommand(String value) { put("Command", value); }
    public void setPath(String value) { put("Path", value); }
    public void setQueryString(String value) { put("QueryString", value); }
    public void setFragment(String value) { put("Fragment", value); }
    public void setHost(String value) { put("Host", value); }
    public void setPort(String value) { put("Port", value); }
    public void setScheme(String value) { put("Scheme", value); }
    public void setRealm(String value) { put("Realm", value); }
    public void setDomain(String value) { put("Domain", value); }
    public void setRole(String value) { put("Role", value); }
    public void setOrigin(String value) { put("Origin", value); }
    public void setVia(String value) { put("Via", value); }
    public void setAccept(String value) { put("Accept", value); }
    public void setLanguage(String value) { put("Language", value); }
    public void setEncoding(String value) { put("Encoding", value); }
    public void setFreeFormText(String value) { put("FreeFormText", value); }
    public void setVersionTag(String value) { put("VersionTag", value); }
    public void setEncrypted(boolean value) { flag("Encrypted", value); }
    public void setSigned(boolean value) { flag("Signed", value); }
    public void setCompressed(boolean value) { flag("Compressed", value); }
    public void setChunked(boolean value) { flag("Chunked", value); }
    public void setVerbose(boolean value) { flag("Verbose", value); }
    /**
     * Stored as decimal text, like every other field.
     */
    public void setLimit(int value) { put("Limit", String.valueOf(value)); }

    /** Sets the service content, the business document the request carries. */
    public void setEncodedValue(byte[] value) { encodedValue = value; }

    public boolean isContentIdWithBrackets() { return flags.contains("ContentIdWithBrackets"); }
    public void setContentIdWithBrackets(boolean value) { flag("ContentIdWithBrackets", value); }
    public boolean isIncludePrologueAndDtd() { return flags.contains("IncludePrologueAndDtd"); }
    public void setIncludePrologueAndDtd(boolean value) { flag("IncludePrologueAndDtd", value); }
    public boolean isApplyBase64Encoding() { return flags.contains("ApplyBase64Encoding"); }
    public void setApplyBase64Encoding(boolean value) { flag("ApplyBase64Encoding", value); }
    public boolean isAllowDifferentContentType() { return flags.contains("AllowDifferentContentType"); }
    public void setAllowDifferentContentType(boolean value) { flag("AllowDifferentContentType", value); }
    public boolean isRequireEncryption() { return flags.contains("RequireEncryption"); }
    public void setRequireEncryption(boolean value) { flag("RequireEncryption", value); }
    public boolean isRequireSignature() { return flags.contains("RequireSignature"); }
    public void setRequireSignature(boolean value) { flag("RequireSignature", value); }
    public String getFreeFormTextAttribute() { return get("FreeFormTextAttribute"); }
    public void setFreeFormTextAttribute(String value) { put("FreeFormTextAttribute", value); }
    public String getGlobalProcessCode() { return get("GlobalProcessCode"); }
    public void setGlobalProcessCode(String value) { put("GlobalProcessCode", value); }
    public String getFromPartnerClassificationCode() { return get("FromPartnerClassificationCode"); }
    public void setFromPartnerClassificationCode(String value) { put("FromPartnerClassificationCode", value); }
    public String getToPartnerClassificationCode() { return get("ToPartnerClassificationCode"); }
    public void setToPartnerClassificationCode(String value) { put("ToPartnerClassificationCode", value); }
    public String getTimeToAcknowledgeAcceptance() { return get("TimeToAcknowledgeAcceptance"); }
    public void setTimeToAcknowledgeAcceptance(String value) { put("TimeToAcknowledgeAcceptance", value); }
    public String getTimeToAcknowledgeReceipt() { return get("TimeToAcknowledgeReceipt"); }
    public void setTimeToAcknowledgeReceipt(String value) { put("TimeToAcknowledgeReceipt", value); }
    public String getTimeToPerform() { return get("TimeToPerform"); }
    public void setTimeToPerform(String value) { put("TimeToPerform", value); }
    public String getTransactionCode() { return get("TransactionCode"); }
    public void setTransactionCode(String value) { put("TransactionCode", value); }
    public String getTransactionId() { return get("TransactionId"); }
    public void setTransactionId(String value) { put("TransactionId", value); }

    /** Gets or sets whether the body starts with a CRLF. */
    public String prependMessageWithCrlf(PropertyRequest def)
    {
        // A get request returns the flag as "true" or "false"; a set request stores the value and
        // returns "".
        if (def.isGet())
            return "" + flags.contains("PrependCrlf");
        flag("PrependCrlf", def.booleanValue());
        return "";
    }

    public String getRequestHeaders()
    {
        StringBuilder headers = new StringBuilder();
        if (get("Host").length() > 0)
            headers.append("Host: ").append(get("Host")).append(get("Port").length() > 0 ? ":" + get("Port") : "").append("\r\n");
        headers.append("Content-Type: multipart/related; type=\"application/xml\"; boundary=\"").append(get("Boundary")).append("\"\r\n");
        // With no VersionTag this writes "x-RN-Version: RosettaNet/V02.00".
        headers.append("x-RN-Version: RosettaNet/V").append(versionTag()).append("\r\n");
        for (String[] header : HEADERS)
            if (get(header[0]).length() > 0)
                headers.append(header[1]).append(": ").append(get(header[0])).append("\r\n");
        return headers.toString();
    }

    public byte[] getRequestBody()
    {
        ByteBuffer body = new ByteBuffer();
        // The optional leading CRLF comes before the first boundary line, so it is outside all
        // four parts.
        if (flags.contains("PrependCrlf"))
            text(body, "\r\n");
        part(body, "RN-Preamble", "application/xml", "", xml("Preamble",
            tag("standardName", el("GlobalAdministeringAuthorityCode", "RosettaNet"))
            + tag("standardVersion", el("VersionIdentifier", "V" + versionTag()))));
        // Only the Encrypted flag decides Yes or No here; RequireEncryption is not consulted.
        part(body, "RN-Delivery-Header", "application/xml", "", xml("DeliveryHeader",
            tag("isSecureTransportRequired", el("AffirmationIndicator", flags.contains("Encrypted") ? "Yes" : "No"))
            + tag("messageDateTime", el("DateTimeStamp", get("Timestamp")))
            + tag("messageTrackingID", el("InstanceIdentifier", get("Identifier")))));
        // An empty FreeFormText leaves the element out completely. The xml:lang attribute is added
        // only when FreeFormTextAttribute is set, and both values are escaped.
        String freeFormText = get("FreeFormText").length() == 0 ? "" : "<FreeFormText"
            + (getFreeFormTextAttribute().length() > 0 ? " xml:lang=\"" + StringUtils.escapeXml(getFreeFormTextAttribute()) + "\"" : "")
            + ">" + StringUtils.escapeXml(get("FreeFormText")) + "</FreeFormText>";
        // Field values always enter through el, which escapes them, while tag only nests markup
        // that is already built.
        part(body, "RN-Service-Header", "application/xml", "", xml("ServiceHeader", tag("ProcessControl",
            tag("pipCode", el("GlobalProcessIndicatorCode", getGlobalProcessCode()))
            + tag("pipInstanceId", el("InstanceIdentifier", getTransactionId()))
            + tag("TransactionControl",
                tag("pipTransactionId", el("GlobalTransactionCode", getTransactionCode()))
                + tag("PartnerRoleRoute",
                    tag("fromRole", el("GlobalPartnerClassificationCode", getFromPartnerClassificationCode()))
                    + tag("toRole", el("GlobalPartnerClassificationCode", getToPartnerClassificationCode())))
                + el("TimeToAcknowledgeAcceptance", getTimeToAcknowledgeAcceptance())
                + el("TimeToAcknowledgeReceipt", getTimeToAcknowledgeReceipt())
                + el("TimeToPerform", getTimeToPerform()))
            + freeFormText)));
        // The content part defaults to application/xml; a Charset turns that into, for example,
        // "application/xml; charset=UTF-8".
        String contentType = get("ContentType").length() > 0 ? get("ContentType") : "application/xml";
        if (get("Charset").length() > 0)
            contentType += "; charset=" + get("Charset");
        String extra = (get("Disposition").length() > 0 ? "Content-Disposition: " + get("Disposition") + "\r\n" : "")
            + (isApplyBase64Encoding() ? "Content-Transfer-Encoding: base64\r\n" : "");
        // The MIME encoder breaks its output into lines joined by CRLF, and the base64 header
        // added in extra is written only when this encoding is applied.
        byte[] content = isApplyBase64Encoding() ? Base64.getMimeEncoder().encode(encodedValue) : encodedValue;
        part(body, "RN-Service-Content", contentType, extra, content);
        // The boundary followed by "--" closes the multipart body after the last part.
        text(body, "--" + get("Boundary") + "--\r\n");
        return body.toByteArray();
    }

    /** The SHA-1 digest of the request body, as base64 text. */
    public byte[] getMessageDigest()
    {
        try
        {
            // The body is built again for the digest, so the digest matches getRequestBody only
            // while no field, flag or content changes in between.
            return Base64.getEncoder().encode(MessageDigest.getInstance("SHA-1").digest(getRequestBody()));
        }
        catch (NoSuchAlgorithmException e)
        {
            // SHA-1 is required on every Java platform, so the checked exception is rethrown
            // unchecked instead of being declared.
            throw new IllegalStateException(e);
        }
    }

    private String versionTag()
    {
        // An empty VersionTag falls back to "02.00", used in both the header and the Preamble.
        return get("VersionTag").length() > 0 ? get("VersionTag") : "02.00";
    }

    private void part(ByteBuffer body, String id, String contentType, String extraHeaders, byte[] content)
    {
        // With the flag set, id RN-Preamble becomes "<RN-Preamble>".
        String contentId = isContentIdWithBrackets() ? "<" + id + ">" : id;
        // Each part is the boundary line, its headers, a blank line, the content and a trailing
        // CRLF.
        text(body, "--" + get("Boundary") + "\r\nContent-Type: " + contentType + "\r\n" + extraHeaders
            + "Content-ID: " + contentId + "\r\n\r\n");
        body.append(content);
        text(body, "\r\n");
    }

    private byte[] xml(String root, String content)
    {
        // The DTD file name is built from the root name and a fixed V02_00 suffix; it does not
        // follow VersionTag.
        String prologue = isIncludePrologueAndDtd() ? "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<!DOCTYPE "
            + root + " SYSTEM \"" + root + "_MS_V02_00.dtd\">\r\n" : "";
        return TextEncoding.toBytes(prologue + "<" + root + ">" + content + "</" + root + ">");
    }

    private static String tag(String name, String markup)
    {
        // Markup is inserted unescaped; only el escapes text.
        return "<" + name + ">" + markup + "</" + name + ">";
    }

    private static String el(String name, String text)
    {
        return tag(name, StringUtils.escapeXml(text));
    }

    private static void text(ByteBuffer body, String text)
    {
        body.append(TextEncoding.toBytes(text));
    }
}
