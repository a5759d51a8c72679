/*
 * Callback interface that receives a message text together with its integer message class.
 */
package PrisaVan;

public interface MessageListener
{
    void onMessage(int msgClass, String message);
}
