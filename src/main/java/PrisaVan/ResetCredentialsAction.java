/*
 * Clears or resets the connection's credential store according to the operation. When the target
 * is CREDENTIALS, it also walks the owner chain and resets OAuth state on every OAuthClient owner.
 * Failures there are logged rather than rethrown, and the action reports an update count of zero.
 */
package PrisaVan;

public class ResetCredentialsAction extends StatementAction
{

    @Override
    public QueryResult run() throws Exception
    {
        ResetOperation operation = command.getOperation();

        CredentialStore credentials = ((DriverConnection) connection).getCredentialStore();
        if (credentials != null)
        {
            // Clear takes precedence over reset, and a null store skips both.
            if (operation.isClear())
                credentials.clear();
            else if (operation.isReset())
                credentials.reset();
        }
        if (StringUtils.equalsIgnoreCase(operation.getTarget(), "CREDENTIALS"))
        {
            ConnectionOwner owner = getOwner();
            while (owner != null)
            {
                if (owner instanceof OAuthClient)
                {
                    try {
                        ((OAuthClient) owner).resetOAuth();
                        if (credentials != null && credentials instanceof OAuthCredentialStore)
                            credentials.reset();
                    } catch (Exception exc)
                    {
                        // The failure is logged, and the walk continues to the next parent.
                        session.log(2, LogTopics.GENERAL, Messages.format("Parameter: {0}",
                                new Object[] { "ResetOAuth failed. Error:" + StringUtils.getErrorMessage(exc) }));
                    }
                }
                owner = owner.getParent();
            }
        }

        return new ResultBuilder(session, null).setUpdateCount(0).build();
    }
}
