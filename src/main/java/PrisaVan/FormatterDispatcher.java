/*
 * Routes each row of a feed request either to a RowConsumer or to a FeedFormatter chosen from the
 * request's format setting. The first call to dispatch sets things up: it picks a formatter when
 * there is no consumer, prepares the named operation, starts the formatter and writes any earlier
 * format error. Later calls only forward rows. The chosen formatter, the initialized flag and any
 * format error are kept across calls for the whole request.
 */
package PrisaVan;

import java.util.Vector;

public class FormatterDispatcher implements RowListener
{
    /**
     * When set, rows go to this consumer and no formatter is ever chosen.
     */
    private RowConsumer consumer;
    private boolean initialized;
    /**
     * Filled in by selectFormatter when a custom format fails to load or is not found; dispatch
     * writes it through the fallback formatter right after begin.
     */
    private SqlException formatError;
    private FeedFormatter formatter;
    private Vector collected;
    private Operation operation;
    
    public FormatterDispatcher(final RowConsumer consumer) {
        this.consumer = null;
        this.initialized = false;
        this.formatError = null;
        this.formatter = null;
        this.collected = null;
        this.operation = null;
        this.consumer = consumer;
    }
    
    @Override
    public void dispatch(final FeedRequest request, final ParameterSet parameters) throws SqlException {
        // Setup runs once per dispatcher, on the first row, because it needs the request.
        if (!this.initialized) {
            if (this.consumer == null) {
                this.selectFormatter(request);
            }
            final ParameterSet requestParams = request.getParameters();
            final String opName = requestParams.getValue("_opname", false);
            if (opName != null) {
                // The _opname parameter picks an operation from the request settings; an unknown
                // name leaves operation null and skips prepare.
                this.operation = (Operation) request.settings.operations.get(opName);
            }
            if (this.operation != null) {
                this.operation.prepare(requestParams);
            }
            this.initialized = true;
            // The formatter stays null when there is a consumer, when the response is missing or
            // when a skip format is used, so begin and error reporting are skipped too.
            if (this.formatter != null) {
                this.formatter.begin(request);
                // The error is written only after begin, so it appears inside the output of the
                // rss fallback.
                if (this.formatError != null) {
                    this.formatter.writeError(request, this.formatError);
                }
            }
        }
        ParameterSet copy = null;
        // The copy is taken before the selection is set to "*", so it keeps the row as it arrived;
        // the consumer and the collected list then receive the copy.
        if (request.settings.cloneRows) {
            copy = ParameterSet.copy(parameters, false);
            parameters.setSelection("*");
        }
        if (this.collected != null) {
            if (copy == null) {
                final ParameterSet snapshot = new ParameterSet();
                if (parameters.isReadOnly()) {
                    snapshot.setReadOnly(true);
                }
                snapshot.putAll(parameters, false);
                this.collected.add(new RowEntry(snapshot));
            }
            else {
                this.collected.add(copy);
            }
        }
        // A consumer takes priority over the formatter.
        if (this.consumer != null) {
            RowEntry wrapped = null;
            if (copy == null) {
                wrapped = new RowEntry(parameters);
            }
            else {
                wrapped = new RowEntry(copy);
            }
            this.consumer.accept(wrapped);
        }
        else if (this.formatter != null) {
            this.formatter.writeRow(request, parameters);
        }
    }
    
    /**
     * Chooses the formatter only once, and only when the request has a response to write to.
     */
    private void selectFormatter(final FeedRequest request) throws SqlException {
        if (this.formatter == null && request.response != null) {
            final String format = request.settings.format;
            // These formats return before the rss fallback and before ResponseSetup, so no
            // formatter is set and formatter rows are dropped.
            if (format != null && (format.equals("odata_skip") || format.equals("rest_skip"))) {
                return;
            }
            if (format != null && !format.equals("")) {
                if (format.equals("html")) {
                    this.formatter = new HtmlFormatter();
                }
                else if (format.equals("json")) {
                    this.formatter = new JsonFormatter();
                }
                else if (format.equals("jsonp")) {
                    this.formatter = new JsonpFormatter();
                }
                else if (format.equals("atom")) {
                    this.formatter = new AtomFormatter();
                }
                else if (format.equals("rss")) {
                    this.formatter = new RssFormatter();
                }
                else if (format.equals("iqy")) {
                    // Several formats share DirectFormatter: iqy, infoxml, info-j,
                    // raw_response_bytes, wsdl and googlegadgetinfo, and below it phoneinfo and
                    // null.
                    this.formatter = new DirectFormatter();
                }
                else if (format.equals("infoxml")) {
                    this.formatter = new DirectFormatter();
                }
                else if (format.equals("info-j")) {
                    this.formatter = new DirectFormatter();
                }
                else if (format.equals("raw_response_bytes")) {
                    this.formatter = new DirectFormatter();
                }
                else if (format.equals("console")) {
                    this.formatter = new ConsoleFormatter();
                }
                else if (format.equals("dsmetadata")) {
                    this.formatter = new DsMetadataFormatter();
                }
                else if (format.equals("wsdl")) {
                    this.formatter = new DirectFormatter();
                }
                else if (format.equals("googlegadgetinfo")) {
                    this.formatter = new DirectFormatter();
                }
                else if (!format.equals("csv") && !format.equals("tsv")) {
                    if (format.equals("soap")) {
                        this.formatter = new SoapFormatter();
                    }
                    else if (format.equals("odata")) {
                        this.formatter = new ODataFormatter();
                    }
                    else if (format.equals("odata_json")) {
                        this.formatter = new ODataJsonFormatter();
                    }
                    else if (format.equals("dsdefault")) {
                        this.formatter = new DsDefaultFormatter();
                    }
                    else if (format.equals("dsdefault_json")) {
                        this.formatter = new DsDefaultJsonFormatter();
                    }
                    else if (format.equals("odata_action")) {
                        this.formatter = new ODataActionFormatter();
                    }
                    else if (format.equals("odata_action_json")) {
                        this.formatter = new ODataActionJsonFormatter();
                    }
                    else if (format.equals("phone")) {
                        this.formatter = new PhoneFormatter();
                    }
                    else if (!format.equals("phoneinfo") && !format.equals("null")) {
                        if (format.equals("sharepoint")) {
                            this.formatter = new SharePointFormatter();
                        }
                        else if (format.equals("swagger")) {
                            this.formatter = new SwaggerFormatter();
                        }
                        else if (format.equals("oas")) {
                            this.formatter = new OpenApiFormatter();
                        }
                        else {
                            // Any other name is looked up as a custom formatter definition. If
                            // loading throws, that message is kept; if nothing is found, a
                            // not-found error is recorded instead. Either way the formatter stays
                            // null and the rss fallback below reports the error.
                            FormatterDefinition found = null;
                            try {
                                found = request.findFormatter(format);
                            }
                            catch (Exception ex) {
                                this.formatError = new SqlException("format", "Feed formatter " + format + " could not be loaded: " + ex.getMessage() + ". Using rss to report error.");
                            }
                            if (found != null) {
                                this.formatter = new CustomFormatter(found);
                            }
                            else if (this.formatError == null) {
                                this.formatError = new SqlException("format", "Feed formatter " + format + " could not be found. Using rss to report error.");
                            }
                        }
                    }
                    else {
                        this.formatter = new DirectFormatter();
                    }
                }
                else {
                    this.formatter = new DelimitedFormatter();
                }
            }
            // No format given, or it could not be resolved: fall back to rss.
            if (this.formatter == null) {
                this.formatter = new RssFormatter();
                // The setting is rewritten so that later code sees the format that is actually in
                // use.
                request.settings.format = "rss";
            }
            // Runs only after a formatter has been chosen, including the fallback.
            ResponseSetup.apply(request);
        }
    }
}
