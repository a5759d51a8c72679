package PrisaVan;

/**
 * Defines methods to set a connection's options.
 */
interface Options
{
  /**
   * Returns the count.
  **/
  public int getCount();

  /**
   * Set the value for the named option.
   * @param       optionName The name of the option to be set.
   * @param       optionValue The new value for the option.
  **/
  public void setOption(String optionName,
                        int optionValue);

  /**
   * Set values for a range of options.
   * @param       optionStart The first in a range of options.
   * @param       optionLength The number of contiguous index values to be set.
   * @param       values The new values for the options.
  **/
  public void setFlags(int optionStart,
                       int optionLength,
                       boolean[]  values);

  /**
   * Returns whether the options have been closed.
  **/
  public boolean isClosed();

  /**
   * Returns whether the options are open.
  **/
  public boolean isOpen();

  /**
   * Enables or disables the options object.
  **/
  public void setEnabled(boolean IsEnabled);

  /**
   * Returns whether the options object is enabled.
  **/
  public boolean isEnabled();


  /**
   * Returns whether the options are read only.
  **/
  public boolean isReadOnly();


  /**
   * Specifies to turn debug tracing on or off.
  **/
  public void setDebug(boolean IsDebug);

  /**
   * Sets the name of the options object.
   * @param name The name of the options object.
   */
   public void setName(String name);

  /**
   * Returns the host.
  **/
  public String getHost();

  /**
   * Sets the host system.
   * @param    system The host system.
  **/
  public void setHost(String system);
}
