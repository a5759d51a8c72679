package PrisaVan;

/**
 * JSON wrapped in a call of the request's "callback" function (a plain name; "callback" by default).
 */
public class JsonpFormatter extends JsonFormatter {
    @Override
    protected String header(FeedRequest request) {
        String callback = request.getParameters().getValue("callback", true);
        return (callback != null && callback.matches("[A-Za-z_$][\\w$.]*") ? callback : "callback") + "(" + super.header(request);
    }

    @Override
    protected String footer(FeedRequest request) {
        return super.footer(request) + ");";
    }
}
