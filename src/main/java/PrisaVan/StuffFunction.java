/*
 * Removes a run of characters: parameter 0 is the zero-based start, raised to 0 if negative, and
 * optional parameter 1 is the count; without it, everything from start is removed. Example:
 * "abcdef" with 2 and 3 gives "ab" + "f" = "abf".
 */
package PrisaVan;

public class StuffFunction extends BaseFunction implements FunctionMarker {
   public String evaluate(String data, String[] parameters) throws DataException {
      if (parameters.length < 1) {
         throw new DataException(ExceptionHelper.nameOf(this), "You must set at least one parameter.");
      } else if (ExceptionHelper.isNullOrEmpty(data)) {
         return "";
      } else {
         int start = Math.max(ExceptionHelper.parseInt(parameters[0], 0), 0);
         // A start at or past the end, or a count of zero or less, returns data unchanged; a count
         // past the end is cut by Math.min.
         if (start >= data.length()) {
            return data;
         } else {
            int length = parameters.length > 1 ? ExceptionHelper.parseInt(parameters[1], data.length()) : data.length();
            if (length <= 0) {
               return data;
            } else {
               return data.substring(0, start) + data.substring(start + Math.min(data.length() - start, length), data.length());
            }
         }
      }
   }
}
