/*
 * Builds TDS reply tokens as little-endian bytes in one buffer, which toBytes returns; tokens with
 * a length prefix are built in a separate instance first and copied in by withLength, and results
 * turns an H2 result set into column metadata followed by rows.
 */
package PrisaVan;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalDateTime;

/**
 * The TDS 7.4 reply tokens of the {@link SqlServerStandIn} (a stand-in for SQL Server), written
 * little-endian: login tokens, ERROR, DONE, and COLMETADATA / ROW made from an H2 result set.
 */
final class StandInTokens {
    /** SQL_Latin1_General_CP1_CI_AS. */
    private static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34};
    private static final long DAY_ONE = LocalDate.of(1, 1, 1).toEpochDay();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    byte[] toBytes() {
        return out.toByteArray();
    }

    // ---- tokens ----

    StandInTokens loginAck(int tdsVersion) {
        // The program name and version bytes are fixed here, whereas SQL Server reports its own
        // program name and build.
        StandInTokens body = new StandInTokens().b(1).i32(tdsVersion).bVarChar("SqlServerStandIn").b(16).b(0).b(0x0F).b(0xA0);
        return b(0xAD).withLength(body);
    }

    /** Acknowledges the FEDAUTH feature only; the stand-in takes no other feature. */
    StandInTokens featureExtAck() {
        return b(0xAE).b(2).i32(0).b(0xFF);
    }

    StandInTokens envChange(int type, String newValue, String oldValue) {
        return b(0xE3).withLength(new StandInTokens().b(type).bVarChar(newValue).bVarChar(oldValue));
    }

    StandInTokens envCollation() {
        return b(0xE3).withLength(new StandInTokens().b(7).b(COLLATION.length).bytes(COLLATION).b(0));
    }

    StandInTokens envRouting(String host, int port) {
        StandInTokens body = new StandInTokens().b(20).u16(5 + 2 * host.length()).b(0).u16(port).usVarChar(host).u16(0);
        return b(0xE3).withLength(body);
    }

    /** FEDAUTHINFO with the STS URL (id 1) and the SPN (id 2); offsets count from CountOfInfoIDs. */
    StandInTokens fedAuthInfo(String stsUrl, String spn) {
        byte[] sts = stsUrl.getBytes(StandardCharsets.UTF_16LE);
        byte[] name = spn.getBytes(StandardCharsets.UTF_16LE);
        b(0xEE).i32(22 + sts.length + name.length).i32(2);
        b(1).i32(sts.length).i32(22);
        b(2).i32(name.length).i32(22 + sts.length);
        return bytes(sts).bytes(name);
    }

    StandInTokens error(int number, int severity, String message) {
        // The server name is always SqlServerStandIn and the line number is always 1, whereas SQL
        // Server reports its own server name and the line of the batch that failed.
        StandInTokens body = new StandInTokens().i32(number).b(1).b(severity).usVarChar(message)
                .bVarChar("SqlServerStandIn").bVarChar("").i32(1);
        return b(0xAA).withLength(body);
    }

    StandInTokens done(int token, int status, int curCmd, long rows) {
        return b(token).u16(status).u16(curCmd).i64(rows);
    }

    /** COLMETADATA and one ROW per row of the result set; returns the row count. */
    long results(ResultSet rs) throws SQLException {
        ResultSetMetaData md = rs.getMetaData();
        int n = md.getColumnCount();
        int[] types = new int[n];
        int[] lengths = new int[n];
        int[] scales = new int[n];
        b(0x81).u16(n);
        for (int i = 0; i < n; i++) {
            int c = i + 1;
            i32(0).u16((md.isNullable(c) != ResultSetMetaData.columnNoNulls ? 0x01 : 0) | (md.isAutoIncrement(c) ? 0x10 : 0));
            int precision = md.getPrecision(c);
            switch (md.getColumnType(c)) {
                case Types.BIT: case Types.BOOLEAN:
                    types[i] = 0x68; lengths[i] = 1; b(0x68).b(1); break;
                case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.NULL:
                    int size = md.getColumnType(c) == Types.TINYINT ? 1 : md.getColumnType(c) == Types.SMALLINT ? 2
                            : md.getColumnType(c) == Types.BIGINT ? 8 : 4;
                    types[i] = 0x26; lengths[i] = size; b(0x26).b(size); break;
                case Types.DECIMAL: case Types.NUMERIC:
                    precision = Math.max(1, Math.min(38, precision));
                    scales[i] = Math.max(0, Math.min(precision, md.getScale(c)));
                    lengths[i] = precision <= 9 ? 5 : precision <= 19 ? 9 : precision <= 28 ? 13 : 17;
                    types[i] = 0x6A; b(0x6A).b(lengths[i]).b(precision).b(scales[i]); break;
                case Types.TIMESTAMP:
                    types[i] = 0x2A; b(0x2A).b(7); break;
                default: // character types, and the text form of any other
                    boolean text = md.getColumnType(c) == Types.CHAR || md.getColumnType(c) == Types.VARCHAR;
                    types[i] = 0xE7; lengths[i] = text && precision > 0 && precision <= 4000 ? 2 * precision : 0xFFFF;
                    b(0xE7).u16(lengths[i]).bytes(COLLATION);
            }
            bVarChar(md.getColumnLabel(c));
        }
        long rows = 0;
        while (rs.next()) {
            b(0xD1);
            for (int i = 0; i < n; i++) {
                value(rs, i + 1, types[i], lengths[i], scales[i]);
            }
            rows++;
        }
        return rows;
    }

    private void value(ResultSet rs, int c, int type, int length, int scale) throws SQLException {
        switch (type) {
            case 0x68: {
                boolean v = rs.getBoolean(c);
                if (rs.wasNull()) { b(0); } else { b(1).b(v ? 1 : 0); }
                return;
            }
            case 0x26: {
                long v = rs.getLong(c);
                if (rs.wasNull()) { b(0); return; }
                b(length);
                for (int k = 0; k < length; k++) { b((int) (v >> (8 * k))); }
                return;
            }
            case 0x6A: {
                BigDecimal v = rs.getBigDecimal(c);
                if (v == null) { b(0); return; }
                BigInteger unscaled = v.setScale(scale, RoundingMode.HALF_UP).unscaledValue();
                byte[] be = unscaled.abs().toByteArray();
                b(length).b(unscaled.signum() < 0 ? 0 : 1);
                for (int k = 0; k < length - 1; k++) { b(k < be.length ? be[be.length - 1 - k] : 0); }
                return;
            }
            case 0x2A: {
                LocalDateTime v = rs.getObject(c, LocalDateTime.class);
                if (v == null) { b(0); return; }
                // time as 100 ns units in 5 bytes (scale 7), then days since 0001-01-01 in 3 bytes
                long ticks = v.toLocalTime().toNanoOfDay() / 100;
                long days = v.toLocalDate().toEpochDay() - DAY_ONE;
                b(8);
                for (int k = 0; k < 5; k++) { b((int) (ticks >> (8 * k))); }
                for (int k = 0; k < 3; k++) { b((int) (days >> (8 * k))); }
                return;
            }
            default:
                String s = rs.getString(c);
                sized(s == null ? null : s.getBytes(StandardCharsets.UTF_16LE), length);
        }
    }

    /** A USHORT-length value, or a PLP one (in a single chunk) for the (max) types. */
    private void sized(byte[] v, int maxLength) {
        if (maxLength != 0xFFFF) {
            if (v == null) { u16(0xFFFF); } else { u16(v.length).bytes(v); }
        } else if (v == null) {
            i64(-1);
        } else {
            i64(v.length);
            if (v.length > 0) { i32(v.length).bytes(v); }
            i32(0);
        }
    }

    // ---- little-endian primitives ----

    private StandInTokens b(int v) {
        out.write(v);
        return this;
    }

    private StandInTokens u16(int v) {
        return b(v).b(v >> 8);
    }

    private StandInTokens i32(int v) {
        return u16(v).u16(v >> 16);
    }

    private StandInTokens i64(long v) {
        return i32((int) v).i32((int) (v >> 32));
    }

    private StandInTokens bytes(byte[] v) {
        out.writeBytes(v);
        return this;
    }

    private StandInTokens bVarChar(String s) {
        String v = s == null ? "" : s.length() > 255 ? s.substring(0, 255) : s;
        return b(v.length()).bytes(v.getBytes(StandardCharsets.UTF_16LE));
    }

    private StandInTokens usVarChar(String s) {
        return u16(s.length()).bytes(s.getBytes(StandardCharsets.UTF_16LE));
    }

    private StandInTokens withLength(StandInTokens body) {
        return u16(body.out.size()).bytes(body.toBytes());
    }
}
