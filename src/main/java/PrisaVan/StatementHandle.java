package PrisaVan;

/**
 * A prepared statement: its compiled command (getCommand and getCompiled name the same one).
 */
public interface StatementHandle {
    CommandBase getCompiled() throws Exception;

    default CommandBase getCommand() throws Exception {
        return getCompiled();
    }
}
