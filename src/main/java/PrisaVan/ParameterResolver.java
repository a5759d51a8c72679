package PrisaVan;

/**
 * Finds the parameter a marker of a statement stands for.
 */
public final class ParameterResolver {
    private ParameterResolver() {
    }

    /**
     * The parameter of that name (case and a leading @ ignored); failing that, for a ?n marker, the n-th
     * parameter. Null when there is none or no name.
     */
    public static Parameter findParameter(ParameterList parameters, String name) {
        if (parameters == null || name == null) {
            return null;
        }
        String bare = name.startsWith("@") ? name.substring(1) : name;
        for (int i = 0; i < parameters.size(); i++) {
            String other = parameters.get(i).getName();
            if (other != null && bare.equalsIgnoreCase(other.startsWith("@") ? other.substring(1) : other)) {
                return parameters.get(i);
            }
        }
        int position = bare.startsWith("?") ? StringUtils.parseInt(bare.substring(1), 0) : 0;
        return position > 0 && position <= parameters.size() ? parameters.get(position - 1) : null;
    }
}
