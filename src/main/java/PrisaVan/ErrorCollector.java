package PrisaVan;

import java.util.List;

/**
 * An error handler that adds each error it is given to a list.
 */
public class ErrorCollector {
    private final List<Exception> errors;

    public ErrorCollector(List<Exception> errors) {
        this.errors = errors;
    }

    public void onError(Exception error) {
        this.errors.add(error);
    }
}
