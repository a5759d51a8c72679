/*
 * Holds one XML attribute's local name, namespace, prefix and value as strings. It can be compared
 * with a plain or prefixed name string, or with another attribute by namespace and local name. It
 * can also be rendered as name=value text. Both equals and hashCode ignore prefix and value when
 * comparing attributes.
 */
package PrisaVan;

/**
 * Represents an attribute for an XML tag.
**/
public class Attribute extends XmlItem
            { String name, namespace, prefix, value;
              

              public Attribute (String localName, String ns, String pfx, String v)
                 {
                   name = localName;
                   namespace = ns;
                   prefix = pfx;
                   value = v;

                 }

              /**
               * Every field starts as an empty string rather than null, which toString depends on
               * when it calls prefix.length() and value.indexOf.
               */
              public Attribute ()
                 {
                   name = "";
                   namespace = "";
                   prefix = "";
                   value = "";
                 }


              /**
               * Returns the attribute name.
              **/

              public String getName()
                 { return name; }

              public String getPrefix()
                 { return prefix; }

              public String getValue()
                 { return value; }


              /**
               * Returns true if the string matches the attribute name, or the prefixed name for this attribute.
              **/

              public boolean matches (String s)
                 {
                   // A colon after the first character selects the prefixed form: "xml:lang" is
                   // compared with prefix + ":" + name, while "lang" or ":lang" is compared with
                   // the bare name.
                   if (s.indexOf (':') > 0)
                      return s.equals (prefix + ":" + name);

                   return s.equals (name);
                 }

              public boolean equals (Object o)
                 {

                   // String arguments go through matches, so the prefix counts only when the
                   // string holds a colon.
                   if (o instanceof String)
                        return matches ((String)o);

                   if (o instanceof Attribute)
                      {
                        Attribute a = (Attribute)o;
                        return namespace.equals (a.namespace) && name.equals (a.name);
                       }

                   return super.equals (o);
                 }


              public int hashCode()
               {
                   // Hashes the same two fields that attribute equality compares, so equal
                   // attributes share a hash.
                   return java.util.Objects.hash (namespace, name);
                   }


              public String toString ()
                 {
                   StringBuffer sb = new StringBuffer ();

                   if (prefix.length() > 0)
                      sb.append (prefix + ":");

                   // A value containing a double quote is wrapped in apostrophes instead, e.g. say
                   // "hi" becomes 'say "hi"'.
                   int quote = value.indexOf ('\"') >= 0 ? '\'' : '\"';
                   sb.append (name + "=" + (char)quote + value + (char)quote);

                   return sb.toString();
                 }

              public Object clone ()
                 throws CloneNotSupportedException
                 {
                   return super.clone();
                 }
             }
