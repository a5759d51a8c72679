package PrisaVan;

/**
 * RESET [CLEAR] target: resets (or, with CLEAR, clears) the credentials a connection holds; the target
 * CREDENTIALS also has the OAuth clients of the connection drop their tokens (ResetCredentialsAction).
 */
public class ResetOperation extends Node {
    private final boolean clear;
    private final String target;

    public ResetOperation(boolean clear, String target) {
        this.clear = clear;
        this.target = target;
    }

    public boolean isClear() {
        return this.clear;
    }

    public boolean isReset() {
        return !this.clear;
    }

    public String getTarget() {
        return this.target;
    }

    @Override
    String toSql(FormatContext context) {
        return "RESET " + (this.clear ? "CLEAR " : "") + this.target;
    }
}
