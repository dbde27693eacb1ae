/*
 * Part of the stand-in for FastBle (com.github.Jasonchenlijian:FastBle is not served here): the one
 * seal "in range" that the stand-in BleManager finds, connects to and talks with. A seal is a device
 * and is not rebuilt; this plays its Bluetooth side only, answering each written command with the
 * reply that its protocol gives (the formats that the app's own command builders and parsers use).
 *
 * Tests choose the seal through the public static fields, e.g.
 *   StandInSeal.type = StandInSeal.Type.TOPFLYTECH; StandInSeal.number = "860000000000001";
 *   StandInSeal.inRange = false;   // not advertised, connects fail
 *   StandInSeal.answers = false;   // advertised, but never answers a connect
 */
package com.clj.fastble;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class StandInSeal {
    public enum Type { JOINTECH_701, JOINTECH_709A, AGAT, TOPFLYTECH }

    /** Which device the seal is. */
    public static volatile Type type = Type.JOINTECH_709A;
    /** Its Bluetooth address (any case, with or without colons). */
    public static volatile String mac = "AA:BB:CC:DD:EE:01";
    /** What the app searches it by: the advertised name of a Jointech, the IMEI of a Topflytech. */
    public static volatile String number = "0000001";
    /** Its lock password; null opens with any password. */
    public static volatile String password = null;
    /** false: the seal is not advertised and connects to it fail. */
    public static volatile boolean inRange = true;
    /** false: the seal is advertised but answers no connect (so no command either). */
    public static volatile boolean answers = true;
    public static volatile int battery = 87;
    /** Lock state, opened by a right password. */
    public static volatile boolean locked = true;

    private static int wrongTimes = 0;

    private StandInSeal() {
    }

    /** Back to a closed Jointech 709A in range that answers. */
    public static void reset() {
        type = Type.JOINTECH_709A;
        mac = "AA:BB:CC:DD:EE:01";
        number = "0000001";
        password = null;
        inRange = true;
        answers = true;
        battery = 87;
        locked = true;
        wrongTimes = 0;
    }

    static String address() {
        String hex = mac.replace(":", "").toUpperCase();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) sb.append(':');
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    static boolean isAt(String address) {
        return address != null && address.replace(":", "").equalsIgnoreCase(mac.replace(":", ""));
    }

    static String advertisedName() {
        return type == Type.TOPFLYTECH ? "SolarGuar" : number;
    }

    /** Advertising data; a Topflytech carries its IMEI in service data AF BE. */
    static byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{0x02, 0x01, 0x06}, 0, 3);
        if (type == Type.TOPFLYTECH) {
            byte[] imei = number.getBytes(StandardCharsets.UTF_8);
            out.write(4 + imei.length);
            out.write(0x16);
            out.write(0xAF);
            out.write(0xBE);
            out.write(0x01);
            out.write(imei, 0, imei.length);
        }
        byte[] name = advertisedName().getBytes(StandardCharsets.UTF_8);
        out.write(1 + name.length);
        out.write(0x09);
        out.write(name, 0, name.length);
        return out.toByteArray();
    }

    /** Whether the seal has this service with this characteristic. */
    static boolean hasCharacteristic(String service, String characteristic) {
        String s = service == null ? "" : service.toLowerCase();
        String c = characteristic == null ? "" : characteristic.toLowerCase();
        switch (type) {
            case TOPFLYTECH:
                return s.equals("27760001-999c-4d6a-9fc4-c7272be10900")
                        && c.equals("27760003-999c-4d6a-9fc4-c7272be10900");
            case AGAT:
                return s.equals("0000fff1-0000-1000-8000-00805f9b34fb") && isUart(c);
            default:
                return s.equals("0000fff0-0000-1000-8000-00805f9b34fb") && isUart(c);
        }
    }

    private static boolean isUart(String c) {
        return c.equals("0000fff2-0000-1000-8000-00805f9b34fb") || c.equals("0000fff3-0000-1000-8000-00805f9b34fb");
    }

    private static boolean passwordOk(String given) {
        return password == null || password.equals(given);
    }

    /** The seal's reply to one written command, or null when it gives none. */
    static synchronized byte[] answer(byte[] request) {
        if (type == Type.TOPFLYTECH) return answerTopflytech(request);
        String text = new String(request, StandardCharsets.US_ASCII).trim();
        if (!text.startsWith("(") || !text.endsWith(")")) return null;
        String[] f = text.substring(1, text.length() - 1).split(",", -1);
        String reply = type == Type.JOINTECH_701 ? answerJointech701(f) : answerJointech709(f);
        return reply == null ? null : reply.getBytes(StandardCharsets.US_ASCII);
    }

    /** Jointech 701 (KG): "(P01)", "(P43,pwd[,userInfo])", "(P04,1,s,m)", "(P22,utc)", "(P36,1,d)". */
    private static String answerJointech701(String[] f) {
        String id = number;
        switch (f[0]) {
            case "P01":
                return "(" + id + ",P01,JT701_" + id + "," + battery + "%)";
            case "P43": {
                if (f.length < 2) return null;
                boolean ok = passwordOk(f[1]);
                if (ok) {
                    locked = false;
                    wrongTimes = 0;
                } else {
                    wrongTimes++;
                }
                String user = f.length > 2 ? "," + f[2] : "";
                return "(" + id + ",P43," + (ok ? 1 : 0) + "," + wrongTimes + user + ")";
            }
            case "P04":
                return f.length < 4 ? null : "(" + id + ",P04," + f[2] + "," + f[3] + ")";
            case "P22":
                return "(" + id + ",P22,1)";
            case "P36":
                return f.length < 3 ? null : "(" + id + ",P36," + f[1] + "," + f[2] + ")";
            default:
                return null;
        }
    }

    /** Jointech 709A / AGAT: "(id,1,001,ELOCK,5,1,pwd)" and "(id,1,001,BASE,1)"; 0 is success. */
    private static String answerJointech709(String[] f) {
        if (f.length < 5) return null;
        String head = "(" + f[0] + "," + f[1] + "," + f[2] + "," + f[3] + "," + f[4];
        if (f[3].equals("ELOCK") && f[4].equals("5")) {
            boolean ok = f.length > 6 && passwordOk(f[6]);
            if (ok) locked = false;
            return head + "," + (ok ? 0 : 1) + ")";
        }
        if (f[3].equals("BASE") && f[4].equals("1")) {
            return head + "," + number + "," + battery + "," + (locked ? 1 : 0) + ",0)";
        }
        return head + ",0)";
    }

    /**
     * Topflytech: a record is [control, command hi, command lo, length, data...]. The unlock
     * command 0x07DA carries the password and a 6-byte unique ID; the seal answers with the
     * command and its lock status (0x31 unlocked), or with bit 0x80 and error code 1 on a wrong
     * password, and error code 3 for a command it does not know.
     */
    private static byte[] answerTopflytech(byte[] request) {
        if (request.length < 4) return null;
        int command = ((request[1] & 0xFF) << 8) | (request[2] & 0xFF);
        byte[] head = new byte[]{0x60, request[1], request[2]};
        if (command == 0x07DA) {
            int length = request[3] & 0xFF;
            if (length < 6 || request.length < 4 + length) return concat(head, (byte) 0x84);
            String given = new String(Arrays.copyOfRange(request, 4, 4 + length - 6), StandardCharsets.UTF_8);
            if (!passwordOk(given)) return concat(head, (byte) 0x81);
            locked = false;
            return concat(head, (byte) 0x01, (byte) 0x31);
        }
        return concat(head, (byte) 0x83);
    }

    private static byte[] concat(byte[] head, byte... tail) {
        byte[] out = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, out, head.length, tail.length);
        return out;
    }
}
