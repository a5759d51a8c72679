package PrisaVan;

/**
 * A pair of NameParts, ordered by the first part and then by the second.
 */
public class NamePair implements Cloneable {

    private NamePart first;
    private NamePart second;

    /**
     * Initializes a <code>NamePair</code> and creates both of its parts.
     */
    public NamePair() {
        first = new NamePart();
        second = new NamePart();
    }

    /**
     * @return the first part of this <code>NamePair</code>
     */
    public String getFirst() {
        return first.getValue();
    }

    /**
     * Sets the first part of this <code>NamePair</code>.
     */
    public void setFirst(String part) {
        first.setValue(part);
    }

    /**
     * Sets the first part of this <code>NamePair</code> together with a number.
     */
    public void setFirstWithCount(String part, int count) {
        first.setValue(part, count);
    }

    /**
     * Assigns two strings to the first part of this <code>NamePair</code>.
     */
    public void putPair(String part1, String part2) {
        // Both strings go to the first part only. The second part is left unchanged.
        first.assign(part1, part2);
    }

    /**
     * @return the second part of this <code>NamePair</code>
     */
    public String getSecond() {
        return second.getValue();
    }

    /**
     * Sets the second part of this <code>NamePair</code>.
     */
    public void setSecond(String part) {
        second.setValue(part);
    }

    /**
     * Clears the second part and appends the given number to it.
     */
    public void setSecondInt(int anInt) {
        // Clearing first leaves the second part holding only the number.
        second.clear();
        second.appendNumber(anInt);
    }

    /**
     * Returns a shallow copy of this <code>NamePair</code>
     * 
     * @return a shallow copy of this <code>NamePair</code>
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone shares both NamePart objects with the original, so a setter on either object
        // changes both.
        return super.clone();
    }

    /**
     * Appends text to the second part.
     */
    void appendSecond(String morePart) {
        second.append(morePart);
    }

    /**
     * Compares this <code>NamePair</code> with the specified one.
     * 
     * @param anotherNamePair another <code>NamePair</code> instance being compared with this one.
     * @return the result of comparing the first parts, or of the second parts when the first parts are equal
     */
    int compareWith(NamePair anotherNamePair, boolean DB2_LENIENT) {
        return compareParts(first.getValue(), second.getValue(), anotherNamePair.first.getValue(), anotherNamePair.second.getValue(), DB2_LENIENT);
    }

    static int compareParts(String thisfirst, String thissecond, String thatfirst, String thatsecond, boolean DB2_LENIENT) {
        int result;

        // Compare the first parts from the specified values.
        result = (DB2_LENIENT) ? NamePart.compareLenient(thisfirst, thatfirst) : NamePart.compare(thisfirst, thatfirst);

        // Lenient comparison applies to both parts when DB2_LENIENT is set. Second parts are
        // compared only when the first parts are equal.
        if (result != 0) {
            return result;
        }

        // Compare the second parts of the specified values since their first parts are the same.
        return (DB2_LENIENT) ? NamePart.compareLenient(thissecond, thatsecond) : NamePart.compare(thissecond, thatsecond);
    }
}
