package PrisaVan;

/**
 * A column of CREATE TABLE or ALTER TABLE. Its callers use two sets of names: the parser fills both
 * (columnName = name, typeName = dataType, getLength() = length).
 */
public class ColumnDefinition extends SqlNode {
    public String name;
    public String columnName;
    public String dataType;
    public String typeName;
    public int length;
    public int scale;
    public boolean nullable = true;
    /** The auto-increment clause as written (IDENTITY...); empty or null when none. */
    public String autoIncrement;
    /** The default value as SQL text. */
    public String defaultValue;
    public boolean primaryKey;

    public int getLength() {
        return this.length;
    }

    @Override
    String toSql(FormatContext context) {
        StringBuilder text = new StringBuilder(context.name(this.name)).append(' ');
        text.append(SqlSyntax.formatDataType(this.dataType, this.length, this.scale));
        if (!StringUtils.isEmpty(this.autoIncrement)) {
            text.append(' ').append(this.autoIncrement);
        }
        if (!this.nullable) {
            text.append(" NOT NULL");
        }
        return this.defaultValue == null ? text.toString() : text.append(" DEFAULT ").append(this.defaultValue).toString();
    }
}
