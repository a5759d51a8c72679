/*
 * Rewrites a two-argument DATE_TRUNC call into nested DATEADD and DATEDIFF calls that count whole
 * date-part units from an anchor and add them back onto it, dropping every smaller unit. The date
 * part is checked against a case-insensitive list, and second or millisecond parts switch the
 * anchor from a fixed midnight literal to the value's own date. Calls with any other number of
 * arguments go to the base rewriter.
 */
package PrisaVan;

class DateTruncFunction extends ScalarFunctionRewriter {

    private String functionName = "DATE_TRUNC2";
    private String[] datePartNames = new String[] {
            "year", "yyyy", "yy", 
            "quarter", "qq", "q", 
            "month", "mm", "m", 
            "day", "dd", "d", 
            "hour", "hh", 
            "minute", "mi", "n",
            "second", "ss", "s",
            "millisecond", "ms"
            };
    
    private String[] subSecondPartNames = new String[] {
            "second", "ss", "s",
            "millisecond", "ms"
    };

    public DateTruncFunction() {
        name = functionName;
    }

    @Override
    public SqlNode rewrite(ExpressionNode call) throws Exception {
        NodeList parameters = ((FunctionCall) call).getArguments();
        if (parameters.size() == 2) {
            // DATE_TRUNC(datePart, date/time) -> DATEADD(datePart, DATEDIFF(datePart, {'00:00:00'|CONVERT(varchar,CAST(date/time AS date),23)}, date/time), {'00:00:00'|CONVERT(varchar,CAST(date/time AS date),23)})
            String datePart = ((IdentifierNode) parameters.get(0)).getText();
            // The first argument must be an IdentifierNode whose text matches one of the listed
            // names ignoring case; anything else throws.
            boolean foundDatePart = false;
            for (String s : this.datePartNames) {
                if (StringUtils.equalsIgnoreCase(datePart, s)) {
                    foundDatePart = true;
                    break;
                }
            }
            if (!foundDatePart) {
                throw DriverMessages.newException("Unsupported date type: {0}.", new Object[] {
                        datePart
                });
            }

            boolean foundSubSecondLevelDatePart = false;
            for (String s : this.subSecondPartNames) {
                if (StringUtils.equalsIgnoreCase(datePart, s)) {
                    foundSubSecondLevelDatePart = true;
                    break;
                }
            }

            SqlNode zeroTime;
            // For second and millisecond parts the anchor is the value cast to a date and
            // converted back to varchar, so DATEDIFF counts only units elapsed since the start of
            // that value's own day.
            if (!foundSubSecondLevelDatePart) {
                zeroTime = new LiteralNode(LiteralType.STRING, "00:00:00");
            } else {
                NodeList castParams = new NodeList(2);
                castParams.add(parameters.get(1));
                castParams.add(new LiteralNode(LiteralType.UNKNOWN, "date"));
                FunctionCall castFunction = new FunctionCall("CAST", castParams);
                NodeList convertParams = new NodeList(3);
                convertParams.add(new NameNode("varchar"));
                convertParams.add(castFunction);
                convertParams.add(new LiteralNode(LiteralType.UNKNOWN, "23"));
                zeroTime = new FunctionCall("CONVERT", convertParams);
            }

            NodeList dateDiffParams = new NodeList(3);
            dateDiffParams.add(parameters.get(0));
            dateDiffParams.add(zeroTime);
            dateDiffParams.add(parameters.get(1));
            FunctionCall dateDiffFunction = new FunctionCall("DATEDIFF", dateDiffParams);

            NodeList dateAddParams = new NodeList(3);
            dateAddParams.add(parameters.get(0));
            dateAddParams.add(dateDiffFunction);
            dateAddParams.add(zeroTime);
            // Example: DATE_TRUNC(hour, t) with t a time of 13:47:10 gives DATEDIFF of 13 hours
            // from the midnight anchor, and DATEADD of 13 hours onto it yields 13:00:00. The same
            // zeroTime and argument nodes sit in both calls.
            return new FunctionCall("DATEADD", call.getSourceInfo(), dateAddParams);
        } else {
            return super.rewrite(call);
        }
    }
}
