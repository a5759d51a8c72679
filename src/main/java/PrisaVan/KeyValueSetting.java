package PrisaVan;

/**
 * The KeyValueSetting class divides a name=value string into &quot;name&quot; and &quot;value&quot; parts.
 * The portions of the string before and after the equals character (=, ASCII 0x3D)
 * are the name and value, respectively.  Any subscripts in the key name are stored for use by the caller.
**/

public class KeyValueSetting
{
    private String name = "";
    private String value = "";
    private boolean valueless = false;
    private int position = -1;
    private String subscript = "";
	

    /** Parses the pair without unescaping the value.
     */
    public KeyValueSetting ( String pair	)
    {
		this (pair, false);
	}
    /**
      * Creates a new pair object, parsing the key=value "pair" parameter.
      * @param pair The key=value string to parse.
    **/

    public KeyValueSetting ( String pair, boolean unescape )
    { if ( pair == null || pair.length() == 0 ) return;
      
      int equalsIndex = pair.indexOf ("=");
      if (equalsIndex == -1)
         { valueless = true;
           name = pair.trim();
         }
      else
		 { name = pair.substring (0, equalsIndex).trim();
           // "a=" keeps value as the empty string because nothing follows the equals sign.
           if (equalsIndex < pair.length()-1)
			  value = pair.substring (equalsIndex + 1).trim();

           if (value.startsWith("\"") ) // we are unquoting
           { 
			   int length = value.length();
			   // The closing quote is dropped only if present; a lone quote yields an empty value.
			   if (length > 1 && value.charAt(length-1) == '"' ) length--;
			   value = value.substring(1, length);
			   if (unescape)
			   {
				   StringBuffer sb = new StringBuffer();
				   for (int i = 0; i < value.length(); i++)
				   {
				       // A backslash followed by r, n or t becomes a control character. Any other
				       // escaped character is kept literally, so \" gives a quote. A trailing lone
				       // backslash is kept.
				       if(value.charAt(i) == '\\' && i + 1 < value.length() )
				       {
				    	   i++;
				    	   if(value.charAt(i) == 'r')
				    		   sb.append('\r');
				    	   else if(value.charAt(i) == 'n')
				    		   sb.append('\n');
				    	   else if(value.charAt(i) == 't')
				    		   sb.append('\t');
				    	   else
				    		   sb.append(value.charAt(i));
				       }
				       else
				        sb.append(value.charAt(i));
				   }	
				   value =  sb.toString();
			   }
           }
         }
      // Check for a subscript.
	  int openBracket = name.indexOf ("[");
	  // For example, "color[2]" gives name "color" and subscript "2". "a[1].b" gives name "a.b",
	  // and "a[3" with no closing bracket gives subscript "3".
	  if (openBracket != -1)
      {
		  int closeBracket = name.indexOf ("]", openBracket);
		  if (closeBracket < 0)
              closeBracket = name.length();
		  if (closeBracket != openBracket)
              subscript = name.substring (openBracket + 1, closeBracket).trim();
          name = name.substring (0, openBracket) + (closeBracket == name.length() ? "" : name.substring (closeBracket + 1));
      }
     }

    /** Get whether there was a name without a value.
        @return True if there was a name without an '=', false otherwise.
     */
    public boolean isValueless ()
       { return valueless; }
	

    /**
      * Returns whether the name matches a value.
      * @param <i>match</i> The string to match the name with.
    **/

    public boolean matchesName (String match)
    {
		return TextUtil.matches (name, match);
	}


    /**
      * Returns the name portion of the pair.
      * @returns The name portion of the name=value pair.
    **/

    public String getName ()
       { return name; }
	


    /**
      * Returns the value portion of the pair.
      * @returns The value portion of the name=value pair.
    **/

    public String getValue ()
       { return value; }
	

	public String getStringValue()
	 {
		 return value;
	 }
	

	/**
      * Returns the value portion of the pair as a boolean.
	  * Any of the following is true: "1". "Yes", "True".
	  * Any of the following is false: "0", "No", "False".
	  @returns True if the string matches one of the "true" values (case and whitespace insensitive).
	  False if it matches one of the "false" values; otherwise an exception is thrown.
    **/

    public boolean getBoolean() throws ExceptionMessages
    {
		// Case and surrounding whitespace are ignored; anything outside the six accepted words
		// raises error 202.
		String text = value.toLowerCase().trim();
		if (text.equals ("1") || text.equals ("yes") || text.equals ("true"))
			return true;
		if (text.equals ("0") || text.equals ("no") || text.equals ("false"))
            return false;
        throw new ExceptionMessages (202,"Error parsing boolean value \"" + name + "\": [" + value + "]");
    }


    /**
      * Returns the integer value portion of the pair.
	  @returns If a valid integer (decimal, or hexadecimal with a "0x" prefix), the value as an integer.
	  Otherwise an exception is thrown.
    **/

    public int getInt() throws ExceptionMessages
    {
		String text = value.toLowerCase().trim();
		try {
			// Only a lowercase-normalized "0x" prefix selects hex. Any parse failure is reported
			// as error 202 with the name and raw value.
			if (text.startsWith ("0x"))
                return (int)TextUtil.parseHex (text.substring (2));
            return Integer.parseInt (text);
        }
        catch (Exception e)
          { throw new ExceptionMessages (202, "Error parsing integer value \"" + name + "\": [" + value + "]");
		   }
    }
}
