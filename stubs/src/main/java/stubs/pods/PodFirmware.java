// Stands in for the pods' firmware (written from how the app builds its frames and parses the
// answers, not from any pod firmware): each frame the app writes is taken from PodPair's state and
// answered through notifications on the link that wrote it.
//
// c01 (N1), what the pods do:
//   'V' 'B' a a b b      vibrate: two ASCII digits for the master, two for the slave (MacPacket)
//   'V' 'I' level        vibration intensity (the intensity screen's packet)
//   FA 01 01 hi lo swapped 20 mode seq   goal frame (GoalPacket.buildGoal); FA 01 05 .. (buildSync)
// c02 (N2), answered on N2 unless said:
//   FE 08 d m y dow h m s        time sync -> "02ACK" on N4
//   FE 08 .. (12-13 bytes)       workout command in byte 11: 1 start (AlarmPacket; its type in
//                                byte 8), 2 stop (InfoPacket), 3 pause (VersionPacket), 4 resume
//                                (BatteryPacket)
//   FE 0B 01                     live steps: FE 0B + floats (LE) steps, metres, active seconds,
//                                kcal + 00; again after each walk while the link lasts (FE 0B 00 stops)
//   FE 01                        FE 01 n: the days held besides today (SyncFitnessDataService
//                                requests day indexes 0..n)
//   FE 02 i                      day i (0 today): FE 02 i, steps, active minutes, kcal, metres,
//                                end and start address (all LE16), day, month, year-2000; zeros
//                                after byte 2 for a day not held
//   FE 03 hi lo                  hourly block at that minute address: FE 03 hi lo + three 5-minute
//                                records (address hi lo, steps/10, kcal/10, active minutes)
//   FE 05 01                     FE 05 count status: completed workouts held, last command
//   FE 04 i                      FE 04 i + 17-byte record: type, 0, steps, 0 0, metres, 0 0, kcal,
//                                seconds (LE16), 0 0 0
//   FE 06                        clears the completed workouts
// c05 (commands): "CHA" -> "CHA" on N4; "RBT" -> "BTnnn" battery on N4 (master) and N5 (slave);
//   "RQM" -> "RQM" + last three bytes of the slave's address on N4; "RFV" -> the version strings
//   on N4 and N5; "CD" digit -> channel; "CMS"/"CQT" start and "CSMS"/"CSQT" stop the master's/
//   slave's calibration.
// Enabling notifications (0x2902) on N1..N5 is acknowledged with "OK_N1".."OK_N5" on that
// characteristic; once N4 and N5 are on, the pods report on them unasked: the slave's address,
// battery and version on N4 (master), battery and version on N5 (slave). Other frames are taken
// without an answer.
// Firmware update over the air (calvinix.lechal.pod.veiwmodel.FirmwareUpdateViewModel):
//   c03 of the data service (LOADER_COMMAND): "RFV" -> the master's version on c04 (N3);
//   "OTA" -> the essential loader runs, "CMOTA" -> the master's loader runs (inLoader()); the pods
//   restart: links drop (PodPair.restart), new links get the loader's GATT table (PodLink) and
//   the master's loader advertises as "Pods MS".
//   While a loader runs: N1 subscribed -> BB (header request); on c01 the header (20 bytes,
//   0x28 + i, bytes 18-19 the packet count, or 0x3A 0x3B when the image tells its own length)
//   -> AA, 17 zero bytes, packet index (big-endian, bytes 18-19) for packet 0; each packet (at
//   most 144 bytes) -> AA for the next; after the last, if the image checks (its "FWIMAGE1"
//   header: body length and CRC32), CC, the pod reports the version the image's body opens with
//   (the slave's for the essential loader, the master's for its own) and the pods restart normally.
package stubs.pods;

import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.zip.CRC32;

final class PodFirmware {

    private static final byte FE = (byte) 0xFE;

    /** The firmware loader's command characteristic in the data service. */
    static final UUID LOADER_COMMAND = UUID.fromString("ed0efb1a-9b0d-11e4-89d3-123b93f75c03");
    static final String LOADER_ESSENTIAL = "essential";
    static final String LOADER_MASTER = "master";
    static final int OTA_PACKET = 128 + 16;
    private static final byte OTA_HEADER_REQUEST = (byte) 0xBB;
    private static final byte OTA_PACKET_REQUEST = (byte) 0xAA;
    private static final byte OTA_DONE = (byte) 0xCC;

    private final PodPair pods;
    /** Links that asked for live steps. */
    private final Set<PodLink> live = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<PodLink, Boolean>()));

    /** The loader that runs instead of the pods' firmware (LOADER_ESSENTIAL or _MASTER), or null. */
    private volatile String loader;
    /** The image each link is sending to the loader. */
    private final Map<PodLink, Ota> ota = Collections.synchronizedMap(new WeakHashMap<PodLink, Ota>());
    /** Images the loaders took whole, in order: the loader and the image's length, e.g. "master 2304". */
    private final List<String> updates = Collections.synchronizedList(new ArrayList<String>());

    PodFirmware(PodPair pods) {
        this.pods = pods;
    }

    /** The loader that runs (after "OTA" or "CMOTA" and until its image is taken), or null. */
    String loader() {
        return loader;
    }

    boolean inLoader() {
        return loader != null;
    }

    List<String> updates() {
        synchronized (updates) {
            return new ArrayList<>(updates);
        }
    }

    void subscribed(PodLink link, UUID characteristic) {
        int n = PodLink.NOTIFYING.indexOf(characteristic);
        if (n < 0) return;
        pods.notify(link, characteristic, ascii("OK_N" + (n + 1)));
        if (PodLink.N1.equals(characteristic) && inLoader()) {
            pods.notify(link, PodLink.N1, new byte[]{OTA_HEADER_REQUEST});
            return;
        }
        if (PodLink.N4.equals(characteristic)) {
            pods.notify(link, PodLink.N4, slaveAddress());
            synchronized (pods) {
                pods.notify(link, PodLink.N4, battery(pods.masterBattery));
                pods.notify(link, PodLink.N4, ascii(pods.masterFirmware));
            }
        } else if (PodLink.N5.equals(characteristic)) {
            synchronized (pods) {
                pods.notify(link, PodLink.N5, battery(pods.slaveBattery));
                pods.notify(link, PodLink.N5, ascii(pods.slaveFirmware));
            }
        }
    }

    void received(PodLink link, UUID characteristic, byte[] v) {
        if (v.length == 0) return;
        if (PodLink.N1.equals(characteristic)) {
            if (inLoader()) {
                onLoaderData(link, v);
            } else {
                onN1(v);
            }
        } else if (PodLink.N2.equals(characteristic)) {
            onN2(link, v);
        } else if (PodLink.COMMAND.equals(characteristic)) {
            onCommand(link, new String(v, StandardCharsets.US_ASCII));
        } else if (LOADER_COMMAND.equals(characteristic)) {
            onLoaderCommand(link, new String(v, StandardCharsets.US_ASCII));
        }
    }

    private void onN1(byte[] v) {
        if (v.length >= 6 && v[0] == 'V' && v[1] == 'B') {
            pods.vibrated(new String(v, 2, 4, StandardCharsets.US_ASCII));
        } else if (v.length >= 3 && v[0] == 'V' && v[1] == 'I') {
            synchronized (pods) {
                pods.intensity = v[2] & 0xFF;
            }
        } else if (v.length >= 9 && v[0] == (byte) 0xFA && v[1] == 1 && v[2] == 1) {
            synchronized (pods) {
                pods.goal = (v[3] & 0xFF) << 8 | (v[4] & 0xFF);
            }
        }
    }

    private void onN2(PodLink link, byte[] v) {
        if (v[0] != FE || v.length < 2) return;
        switch (v[1]) {
            case 0x08:
                if (v.length == 9) {
                    pods.notify(link, PodLink.N4, ascii("02ACK"));
                } else if (v.length >= 12) {
                    session(v);
                }
                break;
            case 0x0B:
                if (v.length > 2 && v[2] == 0) {
                    live.remove(link);
                } else {
                    live.add(link);
                    pods.notify(link, PodLink.N2, liveSteps());
                }
                break;
            case 0x01:
                pods.notify(link, PodLink.N2, new byte[]{FE, 1, (byte) (PodPair.DAYS_KEPT - 1)});
                break;
            case 0x02:
                if (v.length > 2) pods.notify(link, PodLink.N2, day(v[2] & 0xFF));
                break;
            case 0x03:
                if (v.length > 3) pods.notify(link, PodLink.N2, block((v[2] & 0xFF) << 8 | (v[3] & 0xFF)));
                break;
            case 0x05:
                synchronized (pods) {
                    pods.notify(link, PodLink.N2, new byte[]{FE, 5, (byte) pods.completedSessions.size(), (byte) pods.sessionStatus});
                }
                break;
            case 0x04:
                if (v.length > 2) pods.notify(link, PodLink.N2, completedSession(v[2] & 0xFF));
                break;
            case 0x06:
                synchronized (pods) {
                    pods.completedSessions.clear();
                    if (pods.sessionStatus == 2) pods.sessionStatus = 0;
                }
                break;
            default:
                break;
        }
    }

    private void onCommand(PodLink link, String command) {
        switch (command) {
            case "CHA":
                pods.notify(link, PodLink.N4, ascii("CHA"));
                break;
            case "RBT":
                reportBattery(link);
                break;
            case "RQM":
                pods.notify(link, PodLink.N4, slaveAddress());
                break;
            case "RFV":
                synchronized (pods) {
                    pods.notify(link, PodLink.N4, ascii(pods.masterFirmware));
                    pods.notify(link, PodLink.N5, ascii(pods.slaveFirmware));
                }
                break;
            case "CMS":
            case "CQT":
            case "CSMS":
            case "CSQT":
                synchronized (pods) {
                    if (command.equals("CMS")) pods.masterCalibrating = true;
                    if (command.equals("CQT")) pods.slaveCalibrating = true;
                    if (command.equals("CSMS")) pods.masterCalibrating = false;
                    if (command.equals("CSQT")) pods.slaveCalibrating = false;
                }
                break;
            default:
                if (command.length() == 3 && command.startsWith("CD") && Character.isDigit(command.charAt(2))) {
                    synchronized (pods) {
                        pods.channel = command.charAt(2) - '0';
                    }
                }
                break;
        }
    }

    void reportBattery(PodLink link) {
        synchronized (pods) {
            pods.notify(link, PodLink.N4, battery(pods.masterBattery));
            pods.notify(link, PodLink.N5, battery(pods.slaveBattery));
        }
    }

    void reportLiveSteps(PodLink link) {
        if (live.contains(link)) pods.notify(link, PodLink.N2, liveSteps());
    }

    // --- firmware update over the air ---

    private void onLoaderCommand(PodLink link, String command) {
        switch (command) {
            case "RFV":
                synchronized (pods) {
                    pods.notify(link, PodLink.N3, ascii(pods.masterFirmware));
                }
                break;
            case "OTA":
                loader = LOADER_ESSENTIAL;
                pods.restart();
                break;
            case "CMOTA":
                loader = LOADER_MASTER;
                pods.restart();
                break;
            default:
                break;
        }
    }

    /** The header opens an image; each packet after it is answered with the next request or CC. */
    private void onLoaderData(PodLink link, byte[] v) {
        Ota image = ota.get(link);
        if (isOtaHeader(v) && (image == null || image.next == 0)) {
            image = new Ota();
            boolean counted = !(v[18] == 0x28 + 18 && v[19] == 0x28 + 19);
            image.count = counted ? (v[18] & 0xFF) << 8 | (v[19] & 0xFF) : -1;
            ota.put(link, image);
            requestPacket(link, 0);
            return;
        }
        if (image == null || image.done) return;
        image.bytes.write(v, 0, v.length);
        image.next++;
        if (image.count < 0 && image.next == 1) {
            int length = imageLength(image.bytes.toByteArray());
            if (length > 0) image.count = (length + OTA_PACKET - 1) / OTA_PACKET;
        }
        boolean last = image.count >= 0 ? image.next >= image.count : v.length < OTA_PACKET;
        if (!last) {
            requestPacket(link, image.next);
            return;
        }
        image.done = true;
        byte[] bytes = image.bytes.toByteArray();
        if (!imageChecks(bytes)) {
            pods.log(PodLink.N1, new byte[0], "image " + bytes.length + " bytes does not check");
            return;
        }
        updates.add(loader + " " + bytes.length);
        String version = imageVersion(bytes);
        if (version != null) {
            synchronized (pods) {
                if (LOADER_MASTER.equals(loader)) pods.masterFirmware = version;
                else pods.slaveFirmware = version;
            }
        }
        loader = null;
        pods.notify(link, PodLink.N1, new byte[]{OTA_DONE});
        pods.restart();
    }

    private void requestPacket(PodLink link, int index) {
        byte[] frame = new byte[20];
        frame[0] = OTA_PACKET_REQUEST;
        frame[18] = (byte) (index >> 8);
        frame[19] = (byte) index;
        pods.notify(link, PodLink.N1, frame);
    }

    private static boolean isOtaHeader(byte[] v) {
        if (v.length != 20) return false;
        for (int i = 0; i < 18; i++) {
            if (v[i] != 0x28 + i) return false;
        }
        return true;
    }

    /** The whole image's length from its "FWIMAGE1" header, or -1 without one. */
    private static int imageLength(byte[] image) {
        if (image.length < 16 || !new String(image, 0, 8, StandardCharsets.US_ASCII).equals("FWIMAGE1")) return -1;
        return 16 + ByteBuffer.wrap(image, 8, 4).getInt();
    }

    /** The version string an image's body opens with (up to its NUL), or null. */
    private static String imageVersion(byte[] image) {
        if (imageLength(image) < 0) return null;
        int end = 16;
        while (end < image.length && end < 48 && image[end] != 0) end++;
        String version = new String(image, 16, end - 16, StandardCharsets.US_ASCII);
        return version.startsWith("FV_") ? version : null;
    }

    /** An image with a "FWIMAGE1" header checks when its body has that length and CRC32. */
    private static boolean imageChecks(byte[] image) {
        int length = imageLength(image);
        if (length < 0) return true;
        if (length != image.length) return false;
        CRC32 crc = new CRC32();
        crc.update(image, 16, image.length - 16);
        return (int) crc.getValue() == ByteBuffer.wrap(image, 12, 4).getInt();
    }

    private static final class Ota {
        /** Packets in the image, or -1 until the image tells. */
        int count;
        /** The index of the next packet asked for. */
        int next;
        boolean done;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    }

    // --- workouts ---

    private void session(byte[] v) {
        int command = v[11];
        long now = SystemClock.elapsedRealtime();
        synchronized (pods) {
            switch (command) {
                case 1:
                    pods.sessionStatus = 1;
                    pods.sessionType = v.length > 8 ? v[8] : 0;
                    pods.sessionSteps = 0;
                    pods.sessionStartedAt = now;
                    pods.sessionPausedMs = 0;
                    break;
                case 3:
                    if (pods.sessionStatus == 1 || pods.sessionStatus == 4) {
                        pods.sessionStatus = 3;
                        pods.sessionPausedAt = now;
                    }
                    break;
                case 4:
                    if (pods.sessionStatus == 3) {
                        pods.sessionStatus = 4;
                        pods.sessionPausedMs += now - pods.sessionPausedAt;
                    }
                    break;
                case 2:
                    if (pods.sessionStatus == 1 || pods.sessionStatus == 3 || pods.sessionStatus == 4) {
                        if (pods.sessionStatus == 3) pods.sessionPausedMs += now - pods.sessionPausedAt;
                        int seconds = (int) ((now - pods.sessionStartedAt - pods.sessionPausedMs) / 1000);
                        int steps = pods.sessionSteps;
                        pods.completedSessions.add(new int[]{pods.sessionType, steps,
                                (int) Math.round(steps * PodPair.METERS_PER_STEP),
                                (int) Math.round(steps * PodPair.KCAL_PER_STEP), seconds});
                        pods.sessionStatus = 2;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private byte[] completedSession(int index) {
        byte[] frame = new byte[3 + 17];
        frame[0] = FE;
        frame[1] = 4;
        frame[2] = (byte) index;
        synchronized (pods) {
            if (index < pods.completedSessions.size()) {
                int[] s = pods.completedSessions.get(index);
                frame[3] = (byte) s[0];
                le16(frame, 3 + 2, s[1]);
                le16(frame, 3 + 6, s[2]);
                le16(frame, 3 + 10, s[3]);
                le16(frame, 3 + 12, s[4]);
            }
        }
        return frame;
    }

    // --- steps ---

    private byte[] liveSteps() {
        int steps = pods.steps(0);
        int active = 0;
        synchronized (pods) {
            int[] hours = pods.hourlySteps.get(PodPair.dateKey(0));
            if (hours != null) {
                for (int h = 0; h < 24; h++) {
                    for (int b = 0; b < 12; b++) active += activeMinutes(blockSteps(hours[h], b));
                }
            }
        }
        ByteBuffer frame = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        frame.put(FE).put((byte) 0x0B);
        frame.putFloat(steps);
        frame.putFloat((float) (steps * PodPair.METERS_PER_STEP));
        frame.putFloat(active * 60f);
        frame.putFloat((float) (steps * PodPair.KCAL_PER_STEP));
        frame.put((byte) 0);
        return frame.array();
    }

    /** Day index 0 is today; the day's minutes have addresses from start to start + 1440. */
    private byte[] day(int index) {
        byte[] frame = new byte[18];
        frame[0] = FE;
        frame[1] = 2;
        frame[2] = (byte) index;
        if (index >= PodPair.DAYS_KEPT) return frame;
        int[] hours;
        synchronized (pods) {
            int[] kept = pods.hourlySteps.get(PodPair.dateKey(index));
            hours = kept == null ? new int[24] : kept.clone();
        }
        int steps = 0;
        int active = 0;
        for (int h = 0; h < 24; h++) {
            steps += hours[h];
            for (int b = 0; b < 12; b++) active += activeMinutes(blockSteps(hours[h], b));
        }
        int start = startAddress(index);
        le16(frame, 3, steps);
        le16(frame, 5, active);
        le16(frame, 7, (int) Math.round(steps * PodPair.KCAL_PER_STEP));
        le16(frame, 9, (int) Math.round(steps * PodPair.METERS_PER_STEP));
        le16(frame, 11, start + PodPair.MINUTES_PER_DAY);
        le16(frame, 13, start);
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_MONTH, -index);
        frame[15] = (byte) date.get(Calendar.DAY_OF_MONTH);
        frame[16] = (byte) (date.get(Calendar.MONTH) + 1);
        frame[17] = (byte) (date.get(Calendar.YEAR) - 2000);
        return frame;
    }

    /** Three 5-minute records from the given minute address on. */
    private byte[] block(int address) {
        byte[] frame = new byte[4 + 15];
        frame[0] = FE;
        frame[1] = 3;
        frame[2] = (byte) (address >> 8);
        frame[3] = (byte) address;
        for (int r = 0; r < 3; r++) {
            int a = address + 5 * r;
            int at = 4 + 5 * r;
            frame[at] = (byte) (a >> 8);
            frame[at + 1] = (byte) a;
            int steps = 0;
            int dayIndex = PodPair.DAYS_KEPT - 1 - a / PodPair.MINUTES_PER_DAY;
            if (a >= 0 && dayIndex >= 0) {
                int minute = a % PodPair.MINUTES_PER_DAY;
                synchronized (pods) {
                    int[] hours = pods.hourlySteps.get(PodPair.dateKey(dayIndex));
                    if (hours != null) steps = blockSteps(hours[minute / 60], (minute % 60) / 5);
                }
            }
            frame[at + 2] = (byte) (steps / 10);
            frame[at + 3] = (byte) Math.round(steps * PodPair.KCAL_PER_STEP / 10);
            frame[at + 4] = (byte) activeMinutes(steps);
        }
        return frame;
    }

    private static int startAddress(int dayIndex) {
        return (PodPair.DAYS_KEPT - 1 - dayIndex) * PodPair.MINUTES_PER_DAY;
    }

    /** An hour's steps in tens spread over its twelve 5-minute blocks (at most 127 tens each). */
    private static int blockSteps(int hourSteps, int block) {
        int tens = hourSteps / 10;
        return 10 * Math.min(127, tens / 12 + (block < tens % 12 ? 1 : 0));
    }

    private static int activeMinutes(int blockSteps) {
        return Math.min(5, (blockSteps + 99) / 100);
    }

    // --- frames ---

    private byte[] slaveAddress() {
        String[] parts = pods.slaveMac.split(":");
        return new byte[]{'R', 'Q', 'M', (byte) Integer.parseInt(parts[3], 16),
                (byte) Integer.parseInt(parts[4], 16), (byte) Integer.parseInt(parts[5], 16)};
    }

    private static byte[] battery(int level) {
        return ascii(String.format(java.util.Locale.US, "BT%03d", Math.max(0, Math.min(100, level))));
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static void le16(byte[] frame, int at, int value) {
        value = Math.max(0, Math.min(0xFFFF, value));
        frame[at] = (byte) value;
        frame[at + 1] = (byte) (value >> 8);
    }

    /** Text when the frame is printable ASCII, else lower-case hex. */
    static String describe(byte[] value) {
        if (value == null) return "";
        boolean text = value.length > 0;
        for (byte b : value) {
            if (b < 0x20 || b > 0x7E) {
                text = false;
                break;
            }
        }
        if (text) return new String(value, StandardCharsets.US_ASCII);
        StringBuilder hex = new StringBuilder();
        for (byte b : value) hex.append(String.format("%02x", b & 0xFF));
        return hex.toString();
    }
}
