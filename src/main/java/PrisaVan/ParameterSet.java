package PrisaVan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An ordered name to value record: a feed row, a request's parameters or a set of SQL parameter values.
 * The selection ("*" or a comma-separated list of names) narrows the names the record shows; the
 * read-only mark tells the consumers of a row not to change it.
 */
public class ParameterSet {
    private final Map<String, String> values = new LinkedHashMap<>();
    private boolean readOnly;
    private String selection = "*";

    public void setValue(String name, String value) {
        values.put(name, value);
    }

    /** The value of a name, or null when the record has none. */
    public String getValue(String name, boolean ignoreCase) {
        if (!ignoreCase || values.containsKey(name)) {
            return values.get(name);
        }
        for (Map.Entry<String, String> e : values.entrySet()) {
            if (e.getKey().equalsIgnoreCase(name)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** The selected names, in the order they were set. */
    public List<String> getNames() {
        List<String> names = new ArrayList<>(values.keySet());
        if (selection != null && !selection.trim().equals("*")) {
            names.retainAll(Arrays.asList(selection.trim().split("\\s*,\\s*")));
        }
        return names;
    }

    /** Copies every value of the source into this record (after emptying it if clearFirst). */
    public void putAll(ParameterSet source, boolean clearFirst) {
        if (clearFirst) {
            values.clear();
        }
        for (Map.Entry<String, String> e : source.values.entrySet()) {
            setValue(e.getKey(), e.getValue());
        }
    }

    public static ParameterSet copy(ParameterSet source, boolean readOnly) {
        return copyInto(new ParameterSet(), source, readOnly);
    }

    protected static <T extends ParameterSet> T copyInto(T target, ParameterSet source, boolean readOnly) {
        target.putAll(source, false);
        target.setSelection(source.selection);
        target.setReadOnly(readOnly);
        return target;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
