/*
 * Static helpers for a SQL driver. One group turns a statement into text, by plain parameter
 * substitution when no syntax tree was parsed, or else by binding the parameters into the tree and
 * writing it out with shared lenient options. Another matches bound values to declared parameters,
 * first by name and then by position. The logging helpers describe pre-login options, login and
 * token-stream responses, and can throw on error tokens. Others strip a domain prefix from a user
 * name and read a tenant from a URL path.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.List;

final class TokenMessageFormatter {
    /**
     * One lenient copy of the default options is built once and shared by every call to
     * formatWithTemplate.
     */
    private static FormatOptions formatOptions;

    static {
        formatOptions = FormatOptions.DEFAULT.copy();
        formatOptions.setLenient(true);
    }

    static String stripDomain(String username) {
        int slashPos = username.indexOf(92);
        if (slashPos != -1) {
            username = username.substring(slashPos + 1);
        }
        return username;
    }

    static String format(ParsedStatement script, ParameterList parameters) throws Exception {
        DefaultSqlTranslator formatter = new DefaultSqlTranslator();
        return formatWithTemplate(formatter, script, parameters);
    }

    static String formatWithTemplate(SqlTranslator template, ParsedStatement script, ParameterList parameters) throws Exception {
        // With no syntax tree the text is changed only by substitution; with no parameters it is
        // returned as it is.
        if (script.getSyntaxTree() == null) {
            if (parameters != null && parameters.size() > 0) {
                ParameterSubstituter substituter = new ParameterSubstituter();
                return substituter.substitute(script.getText(), parameters);
            } else {
                return script.getText();
            }
        } else {
            if (parameters != null && parameters.size() > 0) {
                // The same datetime format from the settings is passed for both format arguments.
                String fmt = Settings.current.get(SettingKey.SourceDatetimeStringFormat);
                DateFormatOptions dateOptions = new DateFormatOptions(fmt, fmt, null, null);
                ParameterBinder.bind(script, parameters, dateOptions);
            }
            StatementWriter formatter = StatementWriter.create(template);
            formatter.setOptions(TokenMessageFormatter.formatOptions);
            formatter.append(script.getSyntaxTree());
            return formatter.toSql();
        }
    }

    static List<ParameterDescriptor> buildParameters(ParameterList params, ParameterMetadata[] declaredParameters, ConnectionSettings settings) {
        ArrayList<ParameterDescriptor> parameters = new ArrayList<ParameterDescriptor>();
        for (int i = 0; i < params.size(); ++i) {
            ParameterBinding binding = params.get(i);
            ParameterDescriptor p = new ParameterDescriptor();
            ParameterMetadata declared = null;
            for (int j = 0; j < declaredParameters.length; ++j) {
                String name1 = declaredParameters[j].getName();
                // A leading "@" is skipped on each side, so "@id" and "id" match.
                int offset1 = name1.startsWith("@") ? 1 : 0;
                String name2 = binding.getName();
                int offset2 = name2.startsWith("@") ? 1 : 0;
                if (TextUtil.namesMatch(name1, offset1, name2, offset2)) {
                    declared = declaredParameters[j];
                    break;
                }
            }
            // fall back to positional matching
            if (declared == null && i < declaredParameters.length) {
                declared = declaredParameters[i];
            }
            // A binding that matches neither by name nor by position is left out, so the result
            // can be shorter than params.
            if (declared != null) {
                // Precision and scale are cast to byte, so values above 127 wrap, for example 200
                // becomes -56.
                p.typeInfo = TypeInfo.create(declared.getTypeCode(), settings.sendStringParametersAsUnicode, declared.getTypeName(), (byte) declared.getPrecision(), (byte) declared.getScale(), declared.getLength());
                p.typeInfo.collation = CollationInfo.fromSetting(settings.collationSetting);
                p.typeInfo.typeExtension = declared.getTypeExtension();
                p.name = declared.getName();
                p.value = binding.getValue();
                p.flags = 0;
                p.userTypeName = declared.getProperty("USER_DEFINED_TYPE_NAME");
                // Flag bit 1 is set only for declared modes 2 and 4.
                if (declared.getMode() == 2 || declared.getMode() == 4) {
                    p.flags |= 1;
                }
                parameters.add(p);
            }
        }
        return parameters;
    }

    static void logTokens(TraceLogger logger, List<PreLoginOption> options) {
        final StringBuilder sb = new StringBuilder();
        for (final PreLoginOption option : options) {
            if (sb.length() > 0) {
                sb.append(TextUtil.SEPARATOR);
            }
            sb.append("PreLoginResponse,type=" + option.type + ",value=" + formatValue(option.value));
        }
        // Nothing is logged for an empty list or a null logger; the log level is 2.
        if (sb.length() > 0 && logger != null) {
            logger.log(2, LogCategories.PROTOCOL, sb.toString());
        }
    }

    static void logLogin7Response(TraceLogger logger, TokenStreamResponse response) {
        // Tokens are logged in order: the primary ones, then the secondary ones, then the last
        // token if there is one.
        ArrayList<TdsToken> tokens = new ArrayList<TdsToken>();
        for (final TdsToken token : response.primaryTokens) {
            tokens.add(token);
        }
        for (final TdsToken token : response.secondaryTokens) {
            tokens.add(token);
        }
        if (response.lastToken != null) {
            tokens.add(response.lastToken);
        }
        // A filter of -1 logs every token.
        logTokens(logger, null, -1, tokens, 2);
        if (logger != null && response.loginAck != null) {
            logger.log(2, LogCategories.PROTOCOL, "Login7ResponseACK,InterfaceVal={0},TDSVersion={1},ProgName={2},ProgVersion={3}", formatValue(response.loginAck.interfaceValue), formatValue(response.loginAck.tdsVersion + ""), formatValue(response.loginAck.progName), formatValue(response.loginAck.progVersion));
        }
    }

    static void logTokens(TraceLogger logger, String prefix, int filter, List<? extends TdsToken> tokens, int loggerLevel) {
        ArrayList<TdsToken> filteredTokens = new ArrayList<TdsToken>();
        filterTokens(filter, tokens, filteredTokens);
        StringBuilder sb = new StringBuilder();
        // Returns early when no token matches, so no empty entry is logged.
        if (filteredTokens.size() <= 0) {
            return;
        }
        for (final TdsToken token : filteredTokens) {
            appendTokenDescription(sb, token);
        }
        if (logger != null) {
            logger.log(loggerLevel, LogCategories.PROTOCOL.child(prefix), sb.toString());
        }
    }

    static void filterTokens(int filter, List<? extends TdsToken> tokens, List<TdsToken> result) {
        for (final TdsToken token : tokens) {
            // Matching tokens are appended to result, which is not cleared first.
            if (token.tokenType == filter || filter == -1) {
                result.add(token);
            }
        }
    }

    static void throwOnErrorToken(int filter, List<TdsToken> tokens) throws Exception {
        if (tokens == null || tokens.size() <= 0) {
            return;
        }
        StringBuilder sb = null;
        for (final TdsToken token : tokens) {
            // Only tokens of the filter type are described. Only type 170 throws, so a filter of
            // 170 throws at the first such token with just its description, and any other filter
            // never throws.
            if (token.tokenType != filter) {
                continue;
            }
            if (sb == null) {
                sb = new StringBuilder();
            }
            appendTokenDescription(sb, token);
            String message = sb.toString();
            switch (token.tokenType) {
                case 170: {
                    ErrorToken error = (ErrorToken) token;
                    throw Exceptions.wrap(Messages.builder(message).with("exception.code", error.number + "").build());
                }
            }
        }
    }

    static String extractTenant(String stsUrl) throws Exception {
        if (TextUtil.isNullOrEmpty(stsUrl)) {
            return "";
        }
        java.net.URI uri = new java.net.URI(stsUrl);
        String path = uri.getPath();
        if (TextUtil.isNullOrEmpty(path)) {
            return "";
        }
        // The leading slash is dropped and the first segment is returned, so a path of
        // "/abc/oauth2" gives "abc"; a null or empty URL or path gives "".
        String pathPart = path.substring(1);
        String[] segments = TextUtil.split(pathPart, "/");
        return segments[0];
    }

    private static void appendTokenDescription(StringBuilder sb, TdsToken token) {
        if (sb.length() > 0) {
            sb.append(TextUtil.SEPARATOR);
        }
        // Type 170 is described as an error and 227 as an environment change; any other type shows
        // only its number.
        switch (token.tokenType) {
            case 170: {
                ErrorToken error = (ErrorToken) token;
                sb.append(Messages.format("The SQL Error Number is {0}, State is {1}, Severity is {2}, Error is '{3}', Server name is {4}, Line number is {5}.", error.number, error.state, error.severity, error.message, error.serverName, error.lineNumber));
                break;
            }
            case 227: {
                EnvChangeToken envChange = (EnvChangeToken) token;
                sb.append(Messages.format("The ENVCHANGE Token, EnvType is {0}, Old value is {1}, New value is {2}.", envChange.envType, formatValue(envChange.oldValue), formatValue(envChange.newValue)));
                break;
            }
            default: {
                sb.append(Messages.format("The Token Type is {0}", token.tokenType));
                break;
            }
        }
    }

    private static Object formatValue(Object value) {
        // Byte arrays are shown as hexadecimal through toDisplayValue.
        if (value instanceof byte[]) {
            final byte[] v = (byte[]) value;
            return TextUtil.toDisplayValue(TextUtil.bytesToHex(v));
        }
        // Int arrays are joined with dots, so {1, 2, 3} becomes "1.2.3".
        if (value instanceof int[]) {
            final int[] parts = (int[]) value;
            final StringBuilder sb = new StringBuilder();
            for (final int part : parts) {
                if (sb.length() > 0) {
                    sb.append(".");
                }
                sb.append(part);
            }
            return sb.toString();
        }
        // Any other value, including null, is returned unchanged.
        return value;
    }
}
