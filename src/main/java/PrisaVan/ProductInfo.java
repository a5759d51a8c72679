/*
 * Holds static product metadata and lists of connection property names, and answers lookups by
 * name. Each list getter returns its shared array, except getSecretProperties, which builds a new
 * array joining the sensitive and password names. getOperators and getSupportedFeatures build
 * their values on first call and keep them in static fields. getInfo maps a key, ignoring case, to
 * a fixed string or to a value from NodeInfo, LicenseManager, the class's code source or a system
 * property.
 */
package PrisaVan;

import java.util.ArrayList;
import java.util.List;

public class ProductInfo {
   /**
    * Each settings record takes five consecutive entries with the name first; indexOfSetting steps
    * by this amount and compares names only.
    */
   private static int fieldStride = 5;
   public static int majorVersion = 1;
   public static int minorVersion = 4;
   /**
    * Empty at start, so name lookups find nothing until it is replaced.
    */
   public static String[] settings = new String[0];
   public static String productId = "9539";
   public static String productNamespace = "cdata.jdbc.azuresynapse";
   public static String productCode = "HERMV";
   public static String productName = "Azure Synapse";
   public static String urlPrefix = "jdbc:azuresynapse:";
   public static String helpUrl = "https://cdn.acme.example/help/HEM/jdbc/default.htm";
   public static String vendorName = "Acme Corp.";
   public static String vendorUrl = "www.acme.example";
   public static String copyright = "All rights reserved.";
   public static Boolean debugMode = Boolean.valueOf(false);
   public static String jarName = "cdata.jdbc.azuresynapse.jar";
   public static String driverType = "jdbc";
   public static String[] propertySuffixes = new String[]{"_jdbc", "_synch", "_enthubh", "_datahubh"};
   private static String[] passwordProperties = new String[]{"FirewallPassword", "OAuthJWTCertPassword", "OdaPassword", "Password", "PWD", "SSLClientCertPassword"};
   private static String[] sensitiveProperties = new String[]{"AccessToken", "AzureSASToken", "OAuthAccessToken", "OAuthClientSecret", "OAuthEncryptKey", "OAuthJWTCert", "OAuthRefreshToken", "OAuthVerifier", "OEMKey", "PLI", "SSLCert", "SSLClientCert", "SSLServerCert"};
   private static String[] oauthProperties = new String[]{"OAuthAccessToken", "OAuthExpiresIn", "OAuthRefreshContext", "OAuthRefreshToken", "OAuthTokenTimestamp"};
   private static String[] emptyList = new String[0];
   /**
    * Null until getOperators first fills it; supportedFeatures below works the same way.
    */
   private static String[] operators = null;
   private static String supportedFeatures = null;

   public static ResolvedEntry resolve(String version) {
      return EntryResolver.resolve(version);
   }

   public static String[] getPasswordProperties() {
      return passwordProperties;
   }

   public static String[] getSensitiveProperties() {
      return sensitiveProperties;
   }

   /**
    * Returns the array position of the first record whose name matches, a multiple of five, or -1;
    * with the empty initial array, the result is -1.
    */
   public static int indexOfSetting(String name) {
      int index = -1;

      for(int i = 0; i < settings.length; i += fieldStride) {
         if (ExceptionHelper.namesEqual(name, settings[i])) {
            index = i;
            break;
         }
      }

      return index;
   }

   /**
    * Builds a new 19-entry array on each call: the 13 sensitive names first, then the 6 password
    * names. Changing it leaves the source arrays as they were.
    */
   public static String[] getSecretProperties() {
      String[] secretList = new String[sensitiveProperties.length + passwordProperties.length];
      System.arraycopy(sensitiveProperties, 0, secretList, 0, sensitiveProperties.length);
      System.arraycopy(passwordProperties, 0, secretList, sensitiveProperties.length, passwordProperties.length);
      return secretList;
   }

   public static String[] getOAuthProperties() {
      return oauthProperties;
   }

   public static String[] getEmptyList() {
      return emptyList;
   }

   /**
    * Passes the option string to a newly created ConnectionOptions.
    */
   public static void applyFipsSetting() {
      (new ConnectionOptions()).apply("UseFIPSCompliantAPI=true");
   }

   public static String getSupportedFeatures() {
      // Set on first call; the comma-separated list ends with a trailing comma.
      if (supportedFeatures == null) {
         supportedFeatures = "assignedid,joins,aggs,count,case,distinct,countdistinct,orderby,offset,limit,like,groupby,having,groupbycollate,groupbynorelation,subqueries,union,unionall,select,insert,update,delete,bulkinsert,bulkupdate,bulkdelete,create,drop,merge,alter,rename,multiplecats,multipleschemas,with,";
      }

      return supportedFeatures;
   }

   /**
    * The 24 operators are turned into an array once; later calls return that same array.
    */
   public static String[] getOperators() {
      if (operators == null) {
         List operatorList = new ArrayList();
         operatorList.add("=");
         operatorList.add(">");
         operatorList.add("<");
         operatorList.add(">=");
         operatorList.add("<=");
         operatorList.add("<>");
         operatorList.add("!=");
         operatorList.add("LIKE");
         operatorList.add("NOT LIKE");
         operatorList.add("IN");
         operatorList.add("NOT IN");
         operatorList.add("IS NULL");
         operatorList.add("IS NOT NULL");
         operatorList.add("ANY");
         operatorList.add("ALL");
         operatorList.add("EXISTS");
         operatorList.add("NOT EXISTS");
         operatorList.add("AND");
         operatorList.add("OR");
         operatorList.add("+");
         operatorList.add("-");
         operatorList.add("*");
         operatorList.add("/");
         operatorList.add("%");
         operators = (String[])operatorList.toArray(new String[0]);
      }

      return operators;
   }

   /**
    * Keys are matched ignoring case, and an unknown key returns null.
    */
   public static String getInfo(String name) {
      if ("Product".equalsIgnoreCase(name)) {
         return "Acme JDBC Driver for Azure Synapse 2025";
      } else if ("Edition".equalsIgnoreCase(name)) {
         return "JDBC";
      } else if ("Version".equalsIgnoreCase(name)) {
         return "25.0.9539.0";
      } else if ("Datasource".equalsIgnoreCase(name)) {
         return productName;
      } else if ("NodeId".equalsIgnoreCase(name)) {
         return NodeInfo.getNodeId();
      } else if ("HelpURL".equalsIgnoreCase(name)) {
         return helpUrl;
      } else if ("SKU".equalsIgnoreCase(name)) {
         return "HEM";
      } else if ("Lang".equalsIgnoreCase(name)) {
         return "en";
      } else if ("License".equalsIgnoreCase(name)) {
         return LicenseManager.getLicenseText();
      } else if ("Location".equalsIgnoreCase(name)) {
         // Path of the jar or directory this class was loaded from, taken from its protection
         // domain's code source.
         return ProductInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
      } else if ("Environment".equalsIgnoreCase(name)) {
         // The Java runtime version from the java.version system property, with null passed as the
         // second argument.
         return ExceptionHelper.getSystemProperty("java.version", null);
      } else if ("DataSyncVersion".equalsIgnoreCase(name)) {
         return "Standard";
      } else if ("DataSyncCategory".equalsIgnoreCase(name)) {
         return "Source,Cloud Destination";
      } else if ("AppCfg".equalsIgnoreCase(name)) {
         return "OAUTH_WEB CHECK_COLUMN_SUPPORTED";
      } else if ("DefaultLocation".equalsIgnoreCase(name)) {
         return getDefaultLocation();
      } else if ("EnterpriseHubVersion".equalsIgnoreCase(name)) {
         return "";
      } else if ("RealDB".equalsIgnoreCase(name)) {
         return "true";
      } else if ("MarketingCategory".equalsIgnoreCase(name)) {
         return "datawarehouse";
      } else if ("WhiteLabel".equalsIgnoreCase(name)) {
         return "false";
      } else if ("SNO".equalsIgnoreCase(name)) {
         // Any exception while fetching the serial number is caught and gives null.
         try {
            return LicenseManager.getSerialNumber((boolean[])null, (boolean[])null, (int[])null);
         } catch (Exception e) {
            return null;
         }
      } else {
         return null;
      }
   }

   /**
    * Returns null for every index.
    */
   public static String getValue(int index) {
      return null;
   }

   public static LicenseDetails getLicense() {
      return LicenseManager.getLicenseDetails();
   }

   /**
    * The %APPDATA% placeholder is returned as is, not expanded.
    */
   private static String getDefaultLocation() {
      return "%APPDATA%\\Acme\\AzureSynapse Data Provider\\Schema";
   }
}
