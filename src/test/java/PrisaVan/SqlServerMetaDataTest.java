package PrisaVan;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SqlServerMetaDataTest {
    private static SqlServerStandIn server;
    private static Connection connection;
    private static ConnectionSettings settings = new ConnectionSettings();

    @BeforeAll
    static void start() throws Exception {
        server = new SqlServerStandIn(null).start();
        TdsSettings tds = new TdsSettings();
        tds.hostName = "127.0.0.1";
        tds.database = "shop";
        tds.trustStore = server.getTrustStorePath();
        tds.trustStorePassword = server.getTrustStorePassword();
        connection = new Connection("127.0.0.1", server.getPort(), tds);
        PropertyBag info = new PropertyBag();
        info.setProperty("oauthaccesstoken", server.getAccessToken());
        FedAuthLogin login = new FedAuthLogin(connection, new ConnectionProperties(), tds, info, 1);
        login.connect();
        login.login();
        new SimpleStatement(connection, settings, "CREATE TABLE items (id INT IDENTITY CONSTRAINT PK_ITEMS PRIMARY KEY,"
            + " name NVARCHAR(40) NOT NULL DEFAULT 'x', price DECIMAL(10,2)); COMMENT ON TABLE items IS 'Main table';"
            + " COMMENT ON COLUMN items.name IS 'Item name'; CREATE INDEX IX_ITEMS_NAME ON items(name);"
            + " CREATE TABLE orders (item_id INT CONSTRAINT FK_ORDERS_ITEMS REFERENCES items(id));"
            + " CREATE SYNONYM s1 FOR dbo.items; CREATE VIEW v1 AS SELECT name FROM items;"
            + " CREATE ALIAS p1 FOR 'java.lang.Thread.sleep(long)'; CREATE ALIAS f1 FOR 'java.lang.Math.abs(int)'").executeQuery().close();
    }

    @AfterAll
    static void stop() throws Exception {
        connection.close();
        server.close();
    }

    static String dump(Object o) {
        StringBuilder sb = new StringBuilder(o.getClass().getSimpleName()).append("{");
        for (Class<?> c = o.getClass(); c != Object.class; c = c.getSuperclass())
        for (java.lang.reflect.Field f : c.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            f.setAccessible(true);
            try { sb.append(f.getName()).append("=").append(f.get(o)).append(", "); } catch (Exception e) { }
        }
        return sb.append("}").toString();
    }

    static void show(String what, Object[] rows) {
        System.out.println("== " + what);
        for (Object r : rows) System.out.println("  " + dump(r));
    }

    @Test
    void explore() throws Exception {
        for (boolean procs : new boolean[] {false, true}) {
            ConnectionSettings s = new ConnectionSettings();
            s.getOptions().useCatalogProcedures = procs;
            s.getOptions().serverVersion = 67108980L;
            s.getOptions().tableCommentProperty = "MS_Description";
            s.getOptions().columnCommentProperties = "MS_Description";
            SqlServerMetaData md = new SqlServerMetaData(s, connection, new ServerInfo());
            System.out.println("######## procs=" + procs);
            try { show("catalogs", md.getCatalogs()); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("schemas", md.getSchemas("shop")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { TdsSettings o = new TdsSettings(); md.setOptions(o); show("schemas filtered", md.getSchemas("shop")); md.setOptions(null);} catch (Exception e) { e.printStackTrace(System.out); }
            try { show("tables", md.getTables("shop", "dbo", null, null)); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("tables TABLE", md.getTables(null, "dbo", null, new String[]{"TABLE"})); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("tables SYN", md.getTables("shop", "dbo", "s1", new String[]{"SYNONYM"})); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("columns", md.getColumns("shop", "dbo", "items")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("columns syn", md.getColumns(null, "dbo", "s1")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("procs", md.getProcedures("shop", "dbo")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("funcs", md.getFunctions("shop", "dbo", "f1")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("proc cols", md.getProcedureColumns("shop", "dbo", "p1")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("func cols", md.getFunctionColumns("shop", "dbo", "f1")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("pk", md.getPrimaryKeys("shop", "dbo", "items")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("idx", md.getIndexInfo("shop", "dbo", "items")); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("fk imp", md.getForeignKeyInfo("shop", "dbo", "orders", 1)); } catch (Exception e) { e.printStackTrace(System.out); }
            try { show("fk exp", md.getForeignKeyInfo("shop", "dbo", "items", 2)); } catch (Exception e) { e.printStackTrace(System.out); }
        }
    }
}
