/*
 * Builds, through create, a catalog of SQL Server-shaped views and functions in each new H2
 * database, then lets rewrite turn sp_* calls and SQL Server's three-part and INFORMATION_SCHEMA
 * names into plain queries on those views; create must run on a database before any rewritten
 * query can find the sys views.
 */
package PrisaVan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The catalog of the {@link SqlServerStandIn} (a stand-in for SQL Server): SQL Server's sys.* views,
 * INFORMATION_SCHEMA views, the functions DB_NAME and SCHEMA_NAME and the sp_* catalog procedures,
 * computed from each H2 database's own INFORMATION_SCHEMA. H2 keeps its own type names, so
 * sys.standin_types maps them to SQL Server's; comments (COMMENT ON) are the MS_Description extended
 * properties; an H2 alias is a function, or a procedure when its Java method returns nothing.
 * is_identity and is_computed are tinyint, not bit: H2 cannot run {@code a = 1 OR b = 1} on booleans.
 * {@link #rewrite} turns what H2 cannot run into queries on these views.
 */
public final class StandInCatalog {
    /**
     * Unlike SQL Server, sys.databases here lists only the current database, always with
     * database_id 1, and sys.all_objects has no type or type_desc column, so tables, views,
     * synonyms and routines come back alike.
     */
    private static final String VIEWS = """
        CREATE SCHEMA sys;
        CREATE ALIAS sys.ID_OF FOR 'PrisaVan.StandInCatalog.idOf';
        CREATE ALIAS sys.DB_NAME FOR 'PrisaVan.StandInCatalog.dbName';
        CREATE ALIAS sys.SCHEMA_NAME FOR 'PrisaVan.StandInCatalog.schemaName';
        CREATE VIEW sys.databases AS SELECT CURRENT_CATALOG name, 1 database_id, CURRENT_TIMESTAMP create_date;
        CREATE VIEW sys.standin_types AS SELECT * FROM (VALUES ('int', 56, 4, 10, 0, 4, 'INTEGER'),
          ('bigint', 127, 8, 19, 0, -5, 'BIGINT'), ('smallint', 52, 2, 5, 0, 5, 'SMALLINT'),
          ('tinyint', 48, 1, 3, 0, -6, 'TINYINT'), ('bit', 104, 1, 1, 0, -7, 'BOOLEAN'),
          ('decimal', 106, 17, 38, 38, 3, 'NUMERIC'), ('float', 62, 8, 53, 0, 6, 'DOUBLE PRECISION'),
          ('real', 59, 4, 24, 0, 7, 'REAL'), ('date', 40, 3, 10, 0, 91, 'DATE'), ('time', 41, 5, 16, 7, 92, 'TIME'),
          ('datetime2', 42, 8, 27, 7, 93, 'TIMESTAMP'), ('datetimeoffset', 43, 10, 34, 7, -155, 'TIMESTAMP WITH TIME ZONE'),
          ('nchar', 239, 8000, 0, 0, -8, 'CHARACTER'), ('nvarchar', 231, 8000, 0, 0, -9, 'CHARACTER VARYING'),
          ('binary', 173, 8000, 0, 0, -2, 'BINARY'), ('varbinary', 165, 8000, 0, 0, -3, 'BINARY VARYING'),
          ('ntext', 99, 16, 0, 0, -10, 'CHARACTER LARGE OBJECT'), ('image', 34, 16, 0, 0, -4, 'BINARY LARGE OBJECT'),
          ('uniqueidentifier', 36, 16, 0, 0, -11, 'UUID'))
          v(name, system_type_id, max_length, precision, scale, odbc_type, h2_type);
        CREATE VIEW sys.types AS SELECT name, system_type_id, system_type_id user_type_id, FALSE is_user_defined,
            max_length, precision, scale, odbc_type FROM sys.standin_types
          UNION ALL SELECT d.DOMAIN_NAME, t.system_type_id, sys.ID_OF(d.DOMAIN_SCHEMA, d.DOMAIN_NAME), TRUE,
            t.max_length, t.precision, t.scale, t.odbc_type
          FROM INFORMATION_SCHEMA.DOMAINS d JOIN sys.standin_types t ON t.h2_type = d.DATA_TYPE;
        CREATE VIEW sys.schemas AS SELECT SCHEMA_NAME name, sys.ID_OF(SCHEMA_NAME, '') schema_id,
          REMARKS FROM INFORMATION_SCHEMA.SCHEMATA;
        CREATE VIEW sys.all_objects AS SELECT name, sys.ID_OF(s, name) object_id, sys.ID_OF(s, '') schema_id,
            s IN ('sys', 'INFORMATION_SCHEMA') is_ms_shipped
          FROM (SELECT TABLE_SCHEMA s, TABLE_NAME name FROM INFORMATION_SCHEMA.TABLES
            UNION SELECT SYNONYM_SCHEMA, SYNONYM_NAME FROM INFORMATION_SCHEMA.SYNONYMS
            UNION SELECT ROUTINE_SCHEMA, ROUTINE_NAME FROM INFORMATION_SCHEMA.ROUTINES) o;
        CREATE VIEW sys.objects AS SELECT * FROM sys.all_objects WHERE NOT is_ms_shipped;
        CREATE VIEW sys.synonyms AS SELECT SYNONYM_NAME name, sys.ID_OF(SYNONYM_SCHEMA, SYNONYM_NAME) object_id,
          sys.ID_OF(SYNONYM_SCHEMA, '') schema_id, 0 parent_object_id, '[' || REPLACE(SYNONYM_FOR_SCHEMA, ']', ']]')
          || '].[' || REPLACE(SYNONYM_FOR, ']', ']]') || ']' base_object_name FROM INFORMATION_SCHEMA.SYNONYMS;
        CREATE VIEW sys.all_columns AS SELECT sys.ID_OF(c.TABLE_SCHEMA, c.TABLE_NAME) object_id,
            c.ORDINAL_POSITION column_id, c.COLUMN_NAME name, t.system_type_id,
            COALESCE(sys.ID_OF(c.DOMAIN_SCHEMA, c.DOMAIN_NAME), t.system_type_id) user_type_id,
            CAST(CASE WHEN t.max_length < 8000 THEN t.max_length WHEN t.name LIKE 'n%' AND c.CHARACTER_MAXIMUM_LENGTH <= 4000
              THEN 2 * c.CHARACTER_MAXIMUM_LENGTH WHEN t.name NOT LIKE 'n%' AND c.CHARACTER_MAXIMUM_LENGTH <= 8000
              THEN c.CHARACTER_MAXIMUM_LENGTH ELSE -1 END AS SMALLINT) max_length,
            CASE WHEN t.name = 'decimal' THEN c.NUMERIC_PRECISION WHEN t.scale = 7
              THEN t.precision - 8 + c.DATETIME_PRECISION + SIGN(c.DATETIME_PRECISION) ELSE t.precision END precision,
            CASE WHEN t.name = 'decimal' THEN c.NUMERIC_SCALE WHEN t.scale = 7 THEN c.DATETIME_PRECISION ELSE t.scale END scale,
            c.IS_NULLABLE = 'YES' is_nullable, CAST(c.IS_IDENTITY = 'YES' AS TINYINT) is_identity,
            CAST(c.IS_GENERATED = 'ALWAYS' AS TINYINT) is_computed,
            CASE WHEN c.COLUMN_DEFAULT IS NULL THEN 0 ELSE sys.ID_OF(c.TABLE_SCHEMA, c.TABLE_NAME || '.' || c.COLUMN_NAME) END default_object_id
          FROM INFORMATION_SCHEMA.COLUMNS c LEFT JOIN sys.standin_types t ON t.h2_type = c.DATA_TYPE;
        CREATE VIEW sys.columns AS SELECT c.* FROM sys.all_columns c JOIN sys.objects o ON o.object_id = c.object_id;
        CREATE VIEW sys.default_constraints AS SELECT sys.ID_OF(TABLE_SCHEMA, TABLE_NAME || '.' || COLUMN_NAME) object_id,
          '(' || COLUMN_DEFAULT || ')' definition FROM INFORMATION_SCHEMA.COLUMNS WHERE COLUMN_DEFAULT IS NOT NULL;
        CREATE VIEW sys.computed_columns AS SELECT sys.ID_OF(TABLE_SCHEMA, TABLE_NAME) object_id, ORDINAL_POSITION column_id,
          '(' || GENERATION_EXPRESSION || ')' definition FROM INFORMATION_SCHEMA.COLUMNS WHERE IS_GENERATED = 'ALWAYS';
        CREATE VIEW sys.extended_properties AS SELECT 1 class, sys.ID_OF(TABLE_SCHEMA, TABLE_NAME) major_id, 0 minor_id,
            'MS_Description' name, REMARKS value FROM INFORMATION_SCHEMA.TABLES WHERE REMARKS IS NOT NULL
          UNION ALL SELECT 1, sys.ID_OF(TABLE_SCHEMA, TABLE_NAME), ORDINAL_POSITION, 'MS_Description', REMARKS
            FROM INFORMATION_SCHEMA.COLUMNS WHERE REMARKS IS NOT NULL
          UNION ALL SELECT 3, schema_id, 0, 'MS_Description', REMARKS FROM sys.schemas WHERE REMARKS IS NOT NULL;
        CREATE VIEW sys.INFORMATION_SCHEMA_TABLES AS SELECT TABLE_CATALOG, TABLE_SCHEMA, TABLE_NAME, TABLE_TYPE
          FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_TYPE IN ('BASE TABLE', 'VIEW')
          AND TABLE_SCHEMA NOT IN ('sys', 'INFORMATION_SCHEMA');
        CREATE VIEW sys.INFORMATION_SCHEMA_ROUTINES AS SELECT r.ROUTINE_CATALOG SPECIFIC_CATALOG,
            r.ROUTINE_SCHEMA SPECIFIC_SCHEMA, r.ROUTINE_NAME SPECIFIC_NAME, r.ROUTINE_CATALOG, r.ROUTINE_SCHEMA,
            r.ROUTINE_NAME, r.ROUTINE_TYPE, CASE WHEN r.ROUTINE_TYPE = 'FUNCTION' AND r.DATA_TYPE IS NULL THEN 'TABLE'
            ELSE t.name END DATA_TYPE, CAST(NULL AS TIMESTAMP) CREATED, CAST(NULL AS TIMESTAMP) LAST_ALTERED
          FROM INFORMATION_SCHEMA.ROUTINES r LEFT JOIN sys.standin_types t ON t.h2_type = r.DATA_TYPE
          WHERE r.ROUTINE_SCHEMA <> 'sys';
        CREATE VIEW sys.INFORMATION_SCHEMA_PARAMETERS AS SELECT p.SPECIFIC_CATALOG, p.SPECIFIC_SCHEMA, p.SPECIFIC_NAME,
            p.ORDINAL_POSITION, p.PARAMETER_MODE, p.IS_RESULT, p.PARAMETER_NAME, t.name DATA_TYPE,
            CASE WHEN t.max_length < 8000 THEN NULL WHEN p.CHARACTER_MAXIMUM_LENGTH > 8000 THEN -1
              ELSE p.CHARACTER_MAXIMUM_LENGTH END CHARACTER_MAXIMUM_LENGTH,
            CASE WHEN t.name = 'decimal' THEN p.NUMERIC_PRECISION WHEN t.precision > 0 THEN t.precision END NUMERIC_PRECISION,
            CASE WHEN t.name = 'decimal' THEN p.NUMERIC_SCALE WHEN t.precision > 0 THEN t.scale END NUMERIC_SCALE
          FROM (SELECT r.ROUTINE_CATALOG SPECIFIC_CATALOG, r.ROUTINE_SCHEMA SPECIFIC_SCHEMA, r.ROUTINE_NAME SPECIFIC_NAME,
              x.ORDINAL_POSITION, x.PARAMETER_MODE, x.IS_RESULT, '@' || x.PARAMETER_NAME PARAMETER_NAME, x.DATA_TYPE,
              x.CHARACTER_MAXIMUM_LENGTH, x.NUMERIC_PRECISION, x.NUMERIC_SCALE
            FROM INFORMATION_SCHEMA.PARAMETERS x JOIN INFORMATION_SCHEMA.ROUTINES r
              ON r.SPECIFIC_SCHEMA = x.SPECIFIC_SCHEMA AND r.SPECIFIC_NAME = x.SPECIFIC_NAME
            UNION ALL SELECT ROUTINE_CATALOG, ROUTINE_SCHEMA, ROUTINE_NAME, 0, 'OUT', 'YES', '', DATA_TYPE,
              CHARACTER_MAXIMUM_LENGTH, NUMERIC_PRECISION, NUMERIC_SCALE FROM INFORMATION_SCHEMA.ROUTINES
              WHERE DATA_TYPE IS NOT NULL) p
          LEFT JOIN sys.standin_types t ON t.h2_type = p.DATA_TYPE WHERE p.SPECIFIC_SCHEMA <> 'sys';
        CREATE VIEW sys.INFORMATION_SCHEMA_DOMAINS AS SELECT d.DOMAIN_CATALOG, d.DOMAIN_SCHEMA, d.DOMAIN_NAME,
          t.name DATA_TYPE FROM INFORMATION_SCHEMA.DOMAINS d LEFT JOIN sys.standin_types t ON t.h2_type = d.DATA_TYPE;
        CREATE VIEW sys.parameters AS SELECT sys.ID_OF(SPECIFIC_SCHEMA, SPECIFIC_NAME) object_id,
          ORDINAL_POSITION parameter_id, PARAMETER_NAME name, TRUE is_nullable FROM sys.INFORMATION_SCHEMA_PARAMETERS;
        CREATE VIEW sys.sp_tables AS SELECT TABLE_CATALOG TABLE_QUALIFIER, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME,
          CASE TABLE_TYPE WHEN 'VIEW' THEN 'VIEW' ELSE 'TABLE' END TABLE_TYPE, CAST(NULL AS VARCHAR(254)) REMARKS
          FROM sys.INFORMATION_SCHEMA_TABLES;
        CREATE VIEW sys.sp_columns AS SELECT CURRENT_CATALOG TABLE_QUALIFIER, s.name TABLE_OWNER, o.name TABLE_NAME,
            c.name COLUMN_NAME, COALESCE(t.name, 'udt') || CASE WHEN c.is_identity = 1 THEN ' identity' ELSE '' END TYPE_NAME,
            CASE WHEN c.max_length = -1 THEN 0 WHEN c.precision > 0 THEN c.precision
              WHEN c.system_type_id IN (231, 239) THEN c.max_length / 2 ELSE c.max_length END PRECISION,
            CASE WHEN c.max_length = -1 THEN 0 ELSE c.max_length END LENGTH, CAST(c.scale AS SMALLINT) SCALE,
            d.definition COLUMN_DEF, c.column_id ORDINAL_POSITION, CASE WHEN c.is_nullable THEN 'YES' ELSE 'NO' END IS_NULLABLE,
            CAST(c.is_computed AS SMALLINT) SS_IS_COMPUTED
          FROM sys.columns c JOIN sys.objects o ON o.object_id = c.object_id JOIN sys.schemas s ON s.schema_id = o.schema_id
          LEFT JOIN sys.types t ON t.user_type_id = c.user_type_id
          LEFT JOIN sys.default_constraints d ON d.object_id = c.default_object_id;
        CREATE VIEW sys.sp_pkeys AS SELECT k.TABLE_CATALOG TABLE_QUALIFIER, k.TABLE_SCHEMA TABLE_OWNER, k.TABLE_NAME,
            k.COLUMN_NAME, CAST(k.ORDINAL_POSITION AS SMALLINT) KEY_SEQ, k.CONSTRAINT_NAME PK_NAME
          FROM INFORMATION_SCHEMA.TABLE_CONSTRAINTS c JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE k
            ON k.CONSTRAINT_SCHEMA = c.CONSTRAINT_SCHEMA AND k.CONSTRAINT_NAME = c.CONSTRAINT_NAME
          WHERE c.CONSTRAINT_TYPE = 'PRIMARY KEY';
        CREATE VIEW sys.sp_statistics AS SELECT TABLE_CATALOG TABLE_QUALIFIER, TABLE_SCHEMA TABLE_OWNER, TABLE_NAME,
            CAST(NULL AS SMALLINT) NON_UNIQUE, CAST(NULL AS VARCHAR) INDEX_QUALIFIER, CAST(NULL AS VARCHAR) INDEX_NAME,
            CAST(0 AS SMALLINT) TYPE, CAST(NULL AS SMALLINT) SEQ_IN_INDEX, CAST(NULL AS VARCHAR) COLUMN_NAME,
            CAST(NULL AS CHAR(1)) COLLATION FROM sys.INFORMATION_SCHEMA_TABLES WHERE TABLE_TYPE = 'BASE TABLE'
          UNION ALL SELECT i.TABLE_CATALOG, i.TABLE_SCHEMA, i.TABLE_NAME, CAST(CASE WHEN ic.IS_UNIQUE THEN 0 ELSE 1 END AS SMALLINT),
            i.TABLE_NAME, COALESCE(c.CONSTRAINT_NAME, i.INDEX_NAME),
            CAST(CASE i.INDEX_TYPE_NAME WHEN 'PRIMARY KEY' THEN 1 ELSE 3 END AS SMALLINT),
            CAST(ic.ORDINAL_POSITION AS SMALLINT), ic.COLUMN_NAME, LEFT(ic.ORDERING_SPECIFICATION, 1)
          FROM INFORMATION_SCHEMA.INDEXES i JOIN INFORMATION_SCHEMA.INDEX_COLUMNS ic
            ON ic.INDEX_SCHEMA = i.INDEX_SCHEMA AND ic.INDEX_NAME = i.INDEX_NAME
          LEFT JOIN INFORMATION_SCHEMA.TABLE_CONSTRAINTS c ON c.INDEX_SCHEMA = i.INDEX_SCHEMA
            AND c.INDEX_NAME = i.INDEX_NAME AND c.CONSTRAINT_TYPE IN ('PRIMARY KEY', 'UNIQUE')
          WHERE c.CONSTRAINT_NAME IS NOT NULL OR NOT i.IS_GENERATED;
        CREATE VIEW sys.sp_fkeys AS SELECT pk.TABLE_CATALOG PKTABLE_QUALIFIER, pk.TABLE_SCHEMA PKTABLE_OWNER,
            pk.TABLE_NAME PKTABLE_NAME, pk.COLUMN_NAME PKCOLUMN_NAME, fk.TABLE_CATALOG FKTABLE_QUALIFIER,
            fk.TABLE_SCHEMA FKTABLE_OWNER, fk.TABLE_NAME FKTABLE_NAME, fk.COLUMN_NAME FKCOLUMN_NAME,
            CAST(fk.ORDINAL_POSITION AS SMALLINT) KEY_SEQ,
            CAST(CASE r.UPDATE_RULE WHEN 'CASCADE' THEN 0 WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 3 ELSE 1 END AS SMALLINT) UPDATE_RULE,
            CAST(CASE r.DELETE_RULE WHEN 'CASCADE' THEN 0 WHEN 'SET NULL' THEN 2 WHEN 'SET DEFAULT' THEN 3 ELSE 1 END AS SMALLINT) DELETE_RULE,
            r.CONSTRAINT_NAME FK_NAME, r.UNIQUE_CONSTRAINT_NAME PK_NAME, CAST(7 AS SMALLINT) DEFERRABILITY
          FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS r JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE fk
            ON fk.CONSTRAINT_SCHEMA = r.CONSTRAINT_SCHEMA AND fk.CONSTRAINT_NAME = r.CONSTRAINT_NAME
          JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE pk ON pk.CONSTRAINT_SCHEMA = r.UNIQUE_CONSTRAINT_SCHEMA
            AND pk.CONSTRAINT_NAME = r.UNIQUE_CONSTRAINT_NAME AND pk.ORDINAL_POSITION = fk.POSITION_IN_UNIQUE_CONSTRAINT;
        CREATE VIEW sys.sp_sproc_columns AS SELECT ROUTINE_CATALOG PROCEDURE_QUALIFIER, ROUTINE_SCHEMA PROCEDURE_OWNER,
            ROUTINE_NAME || ';1' PROCEDURE_NAME, '@RETURN_VALUE' COLUMN_NAME, CAST(5 AS SMALLINT) COLUMN_TYPE,
            CAST(4 AS SMALLINT) DATA_TYPE, 'int' TYPE_NAME, 10 PRECISION, CAST(NULL AS INT) CHAR_OCTET_LENGTH,
            CAST(0 AS SMALLINT) SCALE, 0 ORDINAL_POSITION
          FROM sys.INFORMATION_SCHEMA_ROUTINES WHERE ROUTINE_TYPE = 'PROCEDURE'
          UNION ALL SELECT p.SPECIFIC_CATALOG, p.SPECIFIC_SCHEMA, p.SPECIFIC_NAME || ';1',
            COALESCE(NULLIF(p.PARAMETER_NAME, ''), '@RETURN_VALUE'),
            CAST(CASE WHEN p.IS_RESULT = 'YES' THEN 5 WHEN p.PARAMETER_MODE = 'IN' THEN 1 ELSE 2 END AS SMALLINT),
            CAST(t.odbc_type AS SMALLINT), p.DATA_TYPE, COALESCE(p.NUMERIC_PRECISION, NULLIF(p.CHARACTER_MAXIMUM_LENGTH, -1), 0),
            CASE WHEN p.CHARACTER_MAXIMUM_LENGTH = -1 THEN 0 WHEN t.system_type_id IN (231, 239)
              THEN 2 * p.CHARACTER_MAXIMUM_LENGTH ELSE p.CHARACTER_MAXIMUM_LENGTH END,
            CAST(p.NUMERIC_SCALE AS SMALLINT), p.ORDINAL_POSITION
          FROM sys.INFORMATION_SCHEMA_PARAMETERS p LEFT JOIN sys.standin_types t ON t.name = p.DATA_TYPE
        """;

    /**
     * The sp_* procedures answered from the sys.sp_* views: their parameters in positional order (a
     * trailing % where the procedure takes a LIKE pattern), then the order of their rows.
     */
    private static final Map<String, String[]> PROCEDURES = Map.of(
            "sp_tables", new String[] {"table_name% table_owner% table_qualifier table_type",
                "TABLE_TYPE, TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME"},
            "sp_columns", new String[] {"table_name% table_owner% table_qualifier column_name%",
                "TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, ORDINAL_POSITION"},
            "sp_pkeys", new String[] {"table_name table_owner table_qualifier",
                "TABLE_QUALIFIER, TABLE_OWNER, TABLE_NAME, KEY_SEQ"},
            "sp_statistics", new String[] {"table_name table_owner table_qualifier",
                "NON_UNIQUE, TYPE, INDEX_NAME, SEQ_IN_INDEX"},
            "sp_fkeys", new String[] {"pktable_name pktable_owner pktable_qualifier fktable_name fktable_owner fktable_qualifier",
                "FKTABLE_QUALIFIER, FKTABLE_OWNER, FKTABLE_NAME, KEY_SEQ"},
            "sp_sproc_columns", new String[] {"procedure_name% procedure_owner% procedure_qualifier column_name%",
                "PROCEDURE_QUALIFIER, PROCEDURE_OWNER, PROCEDURE_NAME, ORDINAL_POSITION"});

    private static final Pattern EXEC = Pattern.compile(
            "(?is)EXEC(?:UTE)?\\s+(?:(?:\\[(?:[^\\]]|\\]\\])*\\]|\\w+)\\.)?(?:sys\\.)?(sp_\\w+?)(?:_100)?(\\s.*|)");
    private static final Pattern ARG = Pattern.compile("(?s)\\s*(?:@(\\w+)\\s*=\\s*)?(N?'(?:[^']|'')*'|[-\\w.]+)\\s*(?:,|$)");

    private StandInCatalog() {
    }

    /** Makes the catalog views and functions in a new database. */
    static void create(Connection anchor) throws SQLException {
        try (Statement st = anchor.createStatement()) {
            for (String sql : VIEWS.split(";\n")) {
                st.execute(sql);
            }
        }
    }

    /**
     * Rewrites what H2 cannot run: {@code EXEC [db].sys.sp_x @p = N'v', ...} (or positional arguments)
     * becomes a query on the view sys.sp_x, three-part names {@code [db].sys.x} go to the current
     * database, and INFORMATION_SCHEMA.TABLES, ROUTINES, PARAMETERS and DOMAINS to SQL Server's forms.
     */
    static String rewrite(String sql) {
        Matcher exec = EXEC.matcher(sql.trim());
        String[] procedure = exec.matches() ? PROCEDURES.get(exec.group(1).toLowerCase()) : null;
        if (procedure != null) {
            String[] params = procedure[0].split(" ");
            Map<String, String> args = new HashMap<>();
            Matcher arg = ARG.matcher(exec.group(2));
            for (int i = 0; arg.lookingAt(); i++) {
                // SQL Server rejects a named argument the procedure does not take and a positional
                // argument beyond its last parameter; here both are kept under a name that no
                // filter below reads, so they are ignored without an error.
                args.put(arg.group(1) != null ? arg.group(1).toLowerCase() : i < params.length ? params[i].replace("%", "") : "", arg.group(2));
                arg.region(arg.end(), arg.regionEnd());
            }
            StringBuilder query = new StringBuilder("SELECT * FROM sys.").append(exec.group(1).toLowerCase());
            String where = " WHERE ";
            for (String param : params) {
                String name = param.replace("%", "");
                String value = args.get(name);
                if (value == null || value.equalsIgnoreCase("NULL")) {
                    continue;
                }
                query.append(where);
                where = " AND ";
                if (name.equals("table_type")) {
                    query.append("LOCATE('''' || TABLE_TYPE || '''', ").append(value).append(") > 0");
                } else {
                    query.append(name.toUpperCase()).append(param.endsWith("%") ? " LIKE " : " = ").append(value)
                            .append(name.equals("procedure_name") ? " || ';1'" : "");
                }
            }
            return query.append(" ORDER BY ").append(procedure[1]).toString();
        }
        // A three-part name such as [Other].sys.objects loses its database part, so it reads the
        // current database's catalog, where SQL Server would read the catalog of the database
        // named.
        return sql.replaceAll("(?i)(\\[(?:[^\\]]|\\]\\])*\\]|\\b\\w+)\\.(sys\\.)", "$2")
                .replaceAll("(?i)\\bINFORMATION_SCHEMA\\.(TABLES|ROUTINES|PARAMETERS|DOMAINS)\\b", "sys.INFORMATION_SCHEMA_$1");
    }

    // ---- functions, registered with CREATE ALIAS ----

    /** The object id of a schema's object (name '' for the schema itself): a hash, as H2 keeps no ids. */
    public static Integer idOf(String schema, String name) {
        // SQL Server gives each object a stored id; here the id is derived from the schema and
        // name alone, so a renamed object gets a new id and two different names can hash to the
        // same id.
        return schema == null ? null : (schema + "." + name).hashCode() & Integer.MAX_VALUE;
    }

    /**
     * SQL Server's DB_NAME takes an optional database id; this alias takes no SQL argument, since
     * H2 passes the connection itself, and always answers the current catalog.
     */
    public static String dbName(Connection conn) throws SQLException {
        return conn.getCatalog();
    }

    public static String schemaName(Connection conn, Integer id) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SELECT name FROM sys.schemas WHERE schema_id = ?")) {
            ps.setObject(1, id);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
