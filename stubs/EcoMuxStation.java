/*
 * EcoMuxStation - a stand-in for EcoMux3G (id 0x9F) / ECoDXX-32E1 (id 0xA0) multiplexer stations.
 *
 * The stations are devices; this is not a rebuild of their firmware. It is a plain simulator that
 * keeps real state (configuration memory, alarm memory, links between stations) and computes every
 * answer from that state; it never replays fixed answers. Only the JDK is needed (Java 17).
 *
 * Start (from the project root):   java stubs/EcoMuxStation.java stubs/network.txt [port]
 * It prints "EcoMuxStation listening on 127.0.0.1:<port>" when ready. The local station is served on
 * TCP 127.0.0.1:<port>; several connections (one session each) may be open. For RS232 use e.g.
 *   socat pty,raw,echo=0,link=/dev/ttyUSB7 tcp:127.0.0.1:<port>   (jSerialComm lists /dev/tty* names)
 *
 * Network file (line based, '#' starts a comment line, words separated by blanks, "..." quotes a word):
 *   port <n>                                 TCP port (the command line port overrides it; default 7100)
 *   station <number 0-511> net <n> id <0x9F|0xA0> muxid <n> password <text|-> protocol <flags>
 *           name <name> [cfg <file.mcf>] [firmware <major>.<minor>] [local]
 *       "-" = empty password (hash 0), else the 16-bit hash of common.Mux.passConvert.
 *       cfg: 0xF80 or 0x1000 bytes written by the program, path relative to the network file's folder;
 *       without cfg the factory default of NewDevice "Create new device" for that id is used.
 *       firmware defaults to 2.1. The station marked local (else the first) is the one served.
 *       Station numbers must be unique in the file (links name stations by number).
 *   link <station> <stream 1-32> <station> <stream 1-32>    a physical E1 link (both directions)
 *
 * Frame format (shared with the program, described in the header of common.LocalSession):
 *   Request  0xA5, protocol, cmd, p1, p2, n, data[n], checksum   (protocol is ignored)
 *   Reply    0x5A, n, ans[n], checksum                            (n >= 7)
 *   checksum = low byte of the sum of all preceding bytes of the frame. A frame with a bad checksum or
 *   an incomplete frame is ignored (the parser resyncs on 0xA5). Unreachable remote: no reply at all.
 *   ans[0] = cmd echoed, ans[1] = status (0 OK, 245 wrong password on start, 1 refused, 2 apply refused:
 *   bad checksum, 3 unknown command or bad address), ans[2..6] values, ans[7..] block data.
 * Commands:
 *   0x01 start, p1/p2 = password hash low/high: ans[1] 0|245, ans[2] device id, ans[3] protocol flags;
 *        the session's addressed station becomes the local one.
 *   0x00 firmware: ans[2] major, ans[3] minor.        0x30 net: ans[2] = mem[0xF82].
 *   0x34 station: ans[2] = mem[0xF81]&1, ans[3] = mem[0xF80].
 *   0x24 address a = p1*256+p2: 0 local, 0x100 far end of the local HDLC stream, else station a&0x1FF,
 *        net a>>9 (answered locally).   0x27 local HDLC stream p1 = tx, p2 = rx (0-based, local).
 *   0x25 check remote: ans[2] id, ans[3] protocol.   0x28 ans[3] = stream (0-based) the remote receives on.
 *   0x20 TS0 cross p1 from, p2 to (0-based): entries (to,TS0)<-(from,TS0) and (from,TS0)<-(to,TS0),
 *        active and pending memory.
 *   0x10 read block: address p1*256+p2, data[0] = length-1; ans[7..] = active memory.
 *   0x11 write block: address p1*256+p2, data = bytes, into the pending memory.
 *   0x12 download check: ans[4]/ans[5] = mux id low/high, ans[6..8] = mem[0xF41..0xF43] (n = 9).
 *   0x13 p1 = 1 apply: when 0xF7C-0xF7F were written since the last apply, Adler32(pending[0..0xF7B])
 *        must match them (little endian), else status 2, and again on every retry until a write makes
 *        the pending memory consistent; then pending becomes active.
 *   0x14 read alarm blocks p1 = first, p2 = count (8 bytes each).   0x15 reset alarm counters and time.
 *   All but 0x01, 0x24, 0x27 run at the addressed station. Full access = session password equals the
 *   station's hash; writes (0x11, 0x13, 0x15, 0x20) need it (else status 1); data reads (0x10, 0x12,
 *   0x14) need it unless the station's protocol bit0 is 1.
 *   Reachability: from (local, hdlc+1) follow the link to (S, s); at S continue on a stream y != s whose
 *   TS0 cross entry has source stream s+1, TS 0; no link / no cross / a loop = unreachable.
 * Choices where LocalSession's header is silent: the station area 0xF80-0xFFF (number, net, name) starts from the
 * network file; an apply of a written station area renumbers the station (links keep naming stations by
 * their number in the file, addressing uses the number and net in memory). 0x20, and an apply whose
 * checksum bytes were not written, recompute the Adler32 of the active memory so it stays valid.
 * Block and alarm reads longer than 248 bytes (reply n > 255) or past the end get status 3. Addressing
 * the local station by its own number/net means the local station. 0x28 at the local station answers
 * the session's rx stream. Alarm memory: see refresh(); counters tick once a second, the flags are also
 * recomputed on every read.
 */

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.Adler32;

public class EcoMuxStation {
  static final int CFG_SIZE = 0x1000, ALARM_SIZE = 0x440, CHECKSUM = 0xF7C, STATION_AREA = 0xF80;

  static class Station {
    int number, net, id, muxId, passHash, protocol, fwMajor = 2, fwMinor = 1;
    String name;
    boolean local;
    byte[] active = new byte[CFG_SIZE], pending;
    boolean checksumWritten;              // pending 0xF7C-0xF7F written since the last apply
    int[] installed = new int[15];        // board ids present in the rack
    byte[] alarm = new byte[ALARM_SIZE];
    long seconds;                         // seconds since start or the last reset
    boolean mux() { return id == 0x9F; }
    // station number and net as its station area (0xF80-0xF82) holds them now
    boolean isCalled(int number, int net) {
      return (active[0xF80] & 0xFF) + 256 * (active[0xF81] & 1) == number && (active[0xF82] & 0xFF) == net;
    }
  }

  static class Port { int slot, stream, alarmOffset; boolean on; }

  static class Route {
    Station station; int arrival;
    Route(Station s, int a) { station = s; arrival = a; }
  }

  static class Session { int password, address, hdlcTx, hdlcRx; }

  static final Object lock = new Object();                 // guards all station state
  static final List<Station> stations = new ArrayList<>();
  static final Map<Integer, int[]> links = new HashMap<>(); // key station*64+stream -> {station, stream}
  static Station localStation;
  static int port = 7100;

  // ---------------------------------------------------------------- helpers on memory

  static int u(byte b) { return b & 0xFF; }

  static int passConvert(String s) {                       // as common.Mux.passConvert
    if (s.isEmpty()) return 0;
    int password = 0xB805;
    for (int i = 0; i < s.length(); i++) {
      int c = s.charAt(i);
      password += ((c * c) ^ (((password & 0xFF) * 0x100) + ((password >> 8) & 0xFF)));
      password &= 0xFFFF;
    }
    return password;
  }

  static void putString(byte[] m, String s, int base) {
    byte[] b = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    System.arraycopy(b, 0, m, base, b.length);
    m[base + b.length] = 0;
  }

  static void putChecksum(byte[] m) {
    Adler32 a = new Adler32();
    a.update(m, 0, CHECKSUM);
    long l = a.getValue();
    for (int i = 0; i < 4; i++) m[CHECKSUM + i] = (byte) (l >> (8 * i));
  }

  static boolean checksumOk(byte[] m) {
    Adler32 a = new Adler32();
    a.update(m, 0, CHECKSUM);
    long stored = 0;
    for (int i = 0; i < 4; i++) stored |= (long) u(m[CHECKSUM + i]) << (8 * i);
    return a.getValue() == stored;
  }

  static int crossEntry(byte[] m, int dstStream1, int ts) {  // dstStream 1..32
    int a = ((dstStream1 - 1) * 32 + ts) * 2;
    return u(m[a]) | (u(m[a + 1]) << 8);
  }

  static void setCrossEntry(byte[] m, int dstStream1, int ts, int value) {
    int a = ((dstStream1 - 1) * 32 + ts) * 2;
    m[a] = (byte) value;
    m[a + 1] = (byte) (value >> 8);
  }

  /** Factory default exactly as NewDevice "Create new device" builds it. */
  static void factoryDefault(byte[] m, int id) {
    if (id == 0x9F) {
      m[0xF40] = 0; m[0xF41] = 0; m[0xF42] = 2; m[0xF43] = 0;
      m[0xF46] = 15; m[0xF47] = 1; m[0xF48] = 16;
      int base = 0xF00;
      m[base] = -107;                                       // Com4xE1 (149)
      m[base + 4] = 1;
      for (int i = 0; i < 4; i++) {
        m[base + 32 + i * 8] = (byte) (128 + i);
        m[base + 33 + i * 8] = 1;
        m[base + 34 + i * 8] = 1;
        m[base + 36 + i * 8] = 0;
        m[base + 35 + i * 8] = 1;
      }
      putString(m, "EcoMux3G", 3913);
    } else {
      m[0xF40] = 1; m[0xF41] = 1; m[0xF42] = 1; m[0xF43] = 0;
      m[0xF46] = 8; m[0xF47] = 0; m[0xF48] = 32;
      for (int s = 0; s < 8; s++) {
        int base = 0x800 + 0x80 * s;
        m[base] = -108;                                     // 4xE1 (148)
        m[base + 4] = 1;
        putString(m, (s * 4 + 1) + "-" + (s * 4 + 4), base + 19);
        for (int i = 0; i < 4; i++) {
          m[base + 40 + i * 8] = (byte) (128 + i + s * 4);
          m[base + 41 + i * 8] = 1;
          m[base + 42 + i * 8] = 1;
          m[base + 44 + i * 8] = 0;
          m[base + 43 + i * 8] = 1;
        }
      }
      putString(m, "ECoDXX-32E1", 3913);
    }
  }

  // ---------------------------------------------------------------- network

  static int[] link(int station, int stream1) { return links.get(station * 64 + stream1); }

  static Station byNumber(int number) {
    for (Station s : stations) if (s.number == number) return s;
    return null;
  }

  /** The addressed station of a session, or null when it cannot be reached. */
  static Route resolve(Session ss) {
    Station local = localStation;
    if (ss.address == 0) return new Route(local, -1);
    boolean farEnd = ss.address == 0x100;
    int wantNumber = ss.address & 0x1FF, wantNet = ss.address >> 9;
    if (!farEnd && local.isCalled(wantNumber, wantNet)) return new Route(local, -1);
    Set<Station> visited = new HashSet<>();
    visited.add(local);
    Station cur = local;
    int out = ss.hdlcTx;
    while (true) {
      int[] l = link(cur.number, out + 1);
      if (l == null) return null;
      Station s = byNumber(l[0]);
      int arrival = l[1] - 1;
      if (farEnd || s.isCalled(wantNumber, wantNet)) return new Route(s, arrival);
      if (!visited.add(s)) return null;                     // a loop
      int next = -1;
      for (int y = 0; y < 32 && next < 0; y++) {
        int e = crossEntry(s.active, y + 1, 0);
        if (y != arrival && (e >> 8) == arrival + 1 && (e & 0x1F) == 0) next = y;
      }
      if (next < 0) return null;
      cur = s;
      out = next;
    }
  }

  // ---------------------------------------------------------------- alarms

  /** The E1 ports of a station, read from its active memory. */
  static List<Port> ports(Station st) {
    List<Port> list = new ArrayList<>();
    byte[] m = st.active;
    if (st.mux()) {
      int base = 0xF00;
      if (u(m[base]) != 149) return list;
      for (int i = 0; i < 4; i++) {
        Port p = new Port();
        p.slot = 14;
        p.stream = u(m[base + 32 + i * 8]) & 0x7F;
        p.on = m[base + 35 + i * 8] != 0;
        p.alarmOffset = 1024 + i * 16;
        list.add(p);
      }
    } else {
      int slots = Math.min(u(m[0xF46]), 15);
      for (int s = 0; s < slots; s++) {
        int base = 0x800 + 128 * s;
        if (u(m[base]) != 0x94) continue;
        for (int i = 0; i < 4; i++) {
          Port p = new Port();
          p.slot = s;
          p.stream = u(m[base + 40 + i * 8]) & 0x7F;
          p.on = m[base + 43 + i * 8] != 0;
          p.alarmOffset = p.stream * 16;
          if (p.stream < 32) list.add(p);
        }
      }
    }
    return list;
  }

  static void inc(byte[] a, int offset) { if (u(a[offset]) < 255) a[offset]++; }

  static boolean syncUsable(Station st, int v, List<Port> ports) {
    if (v == 0) return true;
    if (v < 1 || v > 32) return false;                      // external (0x30 / 0x21) or unknown
    int slot = st.mux() ? 14 : (v - 1) / 4;
    int index = st.mux() ? v - 1 : (v - 1) % 4;
    if (index > 3) return false;
    int k = 0;
    for (Port p : ports) {
      if (p.slot != slot) continue;
      if (k++ == index) return p.on && link(st.number, p.stream + 1) != null;
    }
    return false;
  }

  /** Recomputes the alarm memory from the station's state; tick = one second passed. */
  static void refresh(Station st, boolean tick) {
    byte[] a = st.alarm, m = st.active;
    List<Port> ports = ports(st);
    // port flags: clear, then set "no signal" for ports that are on and not linked
    if (st.mux()) for (int i = 0; i < 4; i++) a[1024 + i * 16] = 0;
    else for (int s = 0; s < 32; s++) a[s * 16] = 0;
    boolean[] slotAlarm = new boolean[15];
    boolean[] alarmAt = new boolean[ALARM_SIZE / 16];
    for (Port p : ports) {
      if (p.on && link(st.number, p.stream + 1) == null) {
        a[p.alarmOffset] |= 1;
        alarmAt[p.alarmOffset / 16] = true;
        slotAlarm[p.slot] = true;
      }
    }
    if (tick) for (int i = 0; i < alarmAt.length; i++) if (alarmAt[i]) inc(a, i * 16 + 14);
    // slot summary and board mismatch
    int slots = Math.min(u(m[0xF46]), 15);
    for (int k = 0; k < slots; k++) {
      boolean mismatch = false;
      if ((!st.mux() || k < 14) && k * 64 + 61 < 912) {
        int configured = u(m[0x800 + 128 * k]);
        mismatch = configured != 0 && configured != st.installed[k];
        a[k * 64 + 61] = (byte) (mismatch ? 1 : 0);
      }
      if (tick && slotAlarm[k]) inc(a, 912 + k * 2);
      a[913 + k * 2] = 0;
      a[942 + k * 2] = (byte) (slotAlarm[k] ? 1 : 0);
      a[943 + k * 2] = 0;
      a[974 + k] = (byte) (slotAlarm[k] || mismatch ? 1 : 0);
    }
    // synchronization
    int sources = st.mux() ? 1 : 3;
    int chosen = -1;
    for (int j = 0; j < sources && chosen < 0; j++) {
      int v = u(m[3944 + j]) + 256 * u(m[3947 + j]);
      if (syncUsable(st, v, ports)) chosen = v;
    }
    a[0x3DE] = (byte) (chosen < 0 ? 0 : chosen);
    a[0x3DF] = (byte) (chosen < 0 ? 1 : 0);
    // PRBS measurement
    if (tick) prbs(st);
    // seconds since start / reset
    if (tick) st.seconds++;
    for (int i = 0; i < 4; i++) a[0x3EC + i] = (byte) (st.seconds >> (8 * i));
  }

  static void prbs(Station st) {
    for (int x = 1; x <= 32; x++) {
      for (int t = 0; t < 32; t++) {
        int test = (crossEntry(st.active, x, t) >> 5) & 7;
        if (test != 4 && test != 5) continue;
        int[] l = link(st.number, x);
        if (l == null) { inc(st.alarm, 0x3EB); return; }
        Station far = byNumber(l[0]);
        int farTest = (crossEntry(far.active, l[1], t) >> 5) & 7;
        boolean inSync = farTest == 3 || farTest == 5 || (farTest == 1 && test == 5);
        if (!inSync) inc(st.alarm, 0x3EA);
        return;                                             // one measurement per station
      }
    }
  }

  static void resetAlarms(Station st) {
    Arrays.fill(st.alarm, (byte) 0);
    st.seconds = 0;
    refresh(st, false);
  }

  // ---------------------------------------------------------------- commands

  /** Carries out one command; returns ans[] or null for no reply. Call with lock held. */
  static int[] command(Session ss, int cmd, int p1, int p2, byte[] data) {
    int[] ans = new int[7];
    ans[0] = cmd;
    Station local = localStation;
    switch (cmd) {
      case 0x01:
        ss.password = p1 | (p2 << 8);
        ss.address = 0;
        ans[1] = ss.password == local.passHash ? 0 : 245;
        ans[2] = local.id;
        ans[3] = local.protocol;
        return ans;
      case 0x24:
        ss.address = p1 * 256 + p2;
        return ans;
      case 0x27:
        ss.hdlcTx = p1;
        ss.hdlcRx = p2;
        return ans;
      default:
        break;
    }
    Route r = resolve(ss);
    if (r == null) return null;                             // nobody there: no reply
    Station st = r.station;
    byte[] m = st.active;
    boolean full = ss.password == st.passHash;
    boolean canRead = full || (st.protocol & 1) != 0;
    int address = p1 * 256 + p2;
    switch (cmd) {
      case 0x00: ans[2] = st.fwMajor; ans[3] = st.fwMinor; break;
      case 0x25: ans[2] = st.id; ans[3] = st.protocol; break;
      case 0x28: ans[3] = r.arrival >= 0 ? r.arrival : ss.hdlcRx; break;
      case 0x30: ans[2] = u(m[0xF82]); break;
      case 0x34: ans[2] = u(m[0xF81]) & 1; ans[3] = u(m[0xF80]); break;
      case 0x10: {
        if (!canRead) { ans[1] = 1; break; }
        int length = data.length > 0 ? u(data[0]) + 1 : 0;
        if (length == 0 || length > 248 || address + length > CFG_SIZE) { ans[1] = 3; break; }
        ans = Arrays.copyOf(ans, 7 + length);
        for (int i = 0; i < length; i++) ans[7 + i] = u(m[address + i]);
        break;
      }
      case 0x11:
        if (!full) { ans[1] = 1; break; }
        if (address + data.length > CFG_SIZE) { ans[1] = 3; break; }
        System.arraycopy(data, 0, st.pending, address, data.length);
        if (address < CHECKSUM + 4 && address + data.length > CHECKSUM) st.checksumWritten = true;
        break;
      case 0x12:
        if (!canRead) { ans[1] = 1; break; }
        ans = Arrays.copyOf(ans, 9);
        ans[4] = st.muxId & 0xFF;
        ans[5] = (st.muxId >> 8) & 0xFF;
        for (int i = 0; i < 3; i++) ans[6 + i] = u(m[0xF41 + i]);
        break;
      case 0x13:
        if (!full) { ans[1] = 1; break; }
        if (p1 != 1) { ans[1] = 3; break; }
        if (st.checksumWritten && !checksumOk(st.pending)) {
          ans[1] = 2;                       // and again on a retry, until a consistent write
          break;
        }
        System.arraycopy(st.pending, 0, st.active, 0, CFG_SIZE);
        if (!st.checksumWritten) putChecksum(st.active);
        refresh(st, false);
        st.pending = st.active.clone();
        st.checksumWritten = false;
        break;
      case 0x14: {
        if (!canRead) { ans[1] = 1; break; }
        int from = p1 * 8, length = p2 * 8;
        if (length == 0 || length > 248 || from + length > ALARM_SIZE) { ans[1] = 3; break; }
        refresh(st, false);
        ans = Arrays.copyOf(ans, 7 + length);
        for (int i = 0; i < length; i++) ans[7 + i] = u(st.alarm[from + i]);
        break;
      }
      case 0x15:
        if (!full) { ans[1] = 1; break; }
        resetAlarms(st);
        break;
      case 0x20:
        if (!full) { ans[1] = 1; break; }
        if (p1 > 31 || p2 > 31) { ans[1] = 3; break; }
        for (byte[] mem : new byte[][] {st.active, st.pending}) {
          setCrossEntry(mem, p2 + 1, 0, (p1 + 1) << 8);
          setCrossEntry(mem, p1 + 1, 0, (p2 + 1) << 8);
        }
        putChecksum(st.active);
        if (!st.checksumWritten) putChecksum(st.pending);
        refresh(st, false);
        break;
      default:
        ans[1] = 3;
    }
    return ans;
  }

  // ---------------------------------------------------------------- connections

  static void serve(Socket sock) {
    String who = sock.getRemoteSocketAddress().toString();
    Session ss = new Session();
    byte[] buf = new byte[4096];
    int len = 0;
    try (sock) {
      sock.setSoTimeout(500);
      sock.setTcpNoDelay(true);
      InputStream in = sock.getInputStream();
      OutputStream out = sock.getOutputStream();
      while (true) {
        int skip = 0;
        try {
          int r = in.read(buf, len, buf.length - len);
          if (r < 0) break;
          len += r;
        } catch (SocketTimeoutException e) {
          if (len == 0) continue;
          skip = 1;                                         // a stale incomplete frame: resync
        }
        int used = parse(ss, buf, len, skip, out);
        System.arraycopy(buf, used, buf, 0, len - used);
        len -= used;
      }
    } catch (IOException e) {
      System.err.println("connection " + who + ": " + e.getMessage());
    }
  }

  /** Handles the complete frames in buf[0..len); returns how many bytes are used up. */
  static int parse(Session ss, byte[] buf, int len, int pos, OutputStream out) throws IOException {
    while (true) {
      while (pos < len && u(buf[pos]) != 0xA5) pos++;
      if (len - pos < 6) return pos;
      int n = u(buf[pos + 5]);
      int total = 7 + n;
      if (len - pos < total) return pos;
      int sum = 0;
      for (int i = 0; i < total - 1; i++) sum += u(buf[pos + i]);
      if ((sum & 0xFF) != u(buf[pos + total - 1])) { pos++; continue; }   // bad checksum
      int cmd = u(buf[pos + 2]), p1 = u(buf[pos + 3]), p2 = u(buf[pos + 4]);
      byte[] data = Arrays.copyOfRange(buf, pos + 6, pos + 6 + n);
      pos += total;
      int[] ans;
      String at;
      synchronized (lock) {
        ans = command(ss, cmd, p1, p2, data);
        Route r = resolve(ss);
        at = r == null ? "unreachable" : r.station.name;
      }
      System.err.printf("cmd %02X %02X %02X n=%d @%s -> %s%n", cmd, p1, p2, n, at,
          ans == null ? "no reply" : "status " + ans[1]);
      if (ans == null) continue;
      byte[] reply = new byte[ans.length + 3];
      reply[0] = (byte) 0x5A;
      reply[1] = (byte) ans.length;
      for (int i = 0; i < ans.length; i++) reply[2 + i] = (byte) ans[i];
      int s = 0;
      for (int i = 0; i < reply.length - 1; i++) s += u(reply[i]);
      reply[reply.length - 1] = (byte) s;
      out.write(reply);
      out.flush();
    }
  }

  // ---------------------------------------------------------------- network file

  static List<String> words(String line) {
    List<String> list = new ArrayList<>();
    int i = 0;
    while (i < line.length()) {
      char c = line.charAt(i);
      if (Character.isWhitespace(c)) { i++; continue; }
      int end;
      if (c == '"') {
        end = line.indexOf('"', i + 1);
        if (end < 0) throw new IllegalArgumentException("missing closing quote");
        list.add(line.substring(i + 1, end));
        i = end + 1;
      } else {
        end = i;
        while (end < line.length() && !Character.isWhitespace(line.charAt(end))) end++;
        list.add(line.substring(i, end));
        i = end;
      }
    }
    return list;
  }

  static Station parseStation(List<String> w, Path folder) throws IOException {
    Station st = new Station();
    st.number = Integer.decode(w.get(1));
    String password = "-", cfg = null;
    st.name = "Station" + st.number;
    for (int i = 2; i < w.size(); i++) {
      String key = w.get(i);
      if (key.equals("local")) { st.local = true; continue; }
      if (i + 1 >= w.size()) throw new IllegalArgumentException("no value for " + key);
      String v = w.get(++i);
      switch (key) {
        case "net": st.net = Integer.decode(v); break;
        case "id": st.id = Integer.decode(v); break;
        case "muxid": st.muxId = Integer.decode(v) & 0xFFFF; break;
        case "password": password = v; break;
        case "protocol": st.protocol = Integer.decode(v) & 0xFF; break;
        case "name": st.name = v.length() > 20 ? v.substring(0, 20) : v; break;
        case "cfg": cfg = v; break;
        case "firmware": {
          String[] f = v.split("\\.");
          st.fwMajor = Integer.parseInt(f[0]) & 0xFF;
          st.fwMinor = f.length > 1 ? Integer.parseInt(f[1]) & 0xFF : 0;
          break;
        }
        default: throw new IllegalArgumentException("unknown word " + key);
      }
    }
    if (st.number < 0 || st.number > 511) throw new IllegalArgumentException("station number 0-511");
    if (st.id != 0x9F && st.id != 0xA0) throw new IllegalArgumentException("id must be 0x9F or 0xA0");
    st.passHash = password.equals("-") ? 0 : passConvert(password);
    byte[] m = st.active;
    if (cfg != null) {
      byte[] file = Files.readAllBytes(folder.resolve(cfg));
      if (file.length != 0xF80 && file.length != 0x1000)
        throw new IllegalArgumentException(cfg + ": expected 0xF80 or 0x1000 bytes, got " + file.length);
      System.arraycopy(file, 0, m, 0, file.length);
    } else {
      factoryDefault(m, st.id);
    }
    Arrays.fill(m, STATION_AREA, CFG_SIZE, (byte) 0);
    m[0xF80] = (byte) st.number;
    m[0xF81] = (byte) ((st.number >> 8) & 1);
    m[0xF82] = (byte) st.net;
    putString(m, st.name, 3991);
    putChecksum(m);
    for (int s = 0; s < 15; s++) st.installed[s] = u(m[0x800 + 128 * s]);
    st.pending = m.clone();
    return st;
  }

  static void readNetwork(Path file) throws IOException {
    Path folder = file.toAbsolutePath().getParent();
    int lineNo = 0;
    List<int[]> pairs = new ArrayList<>();
    for (String line : Files.readAllLines(file)) {
      lineNo++;
      String t = line.trim();
      if (t.isEmpty() || t.startsWith("#")) continue;
      try {
        List<String> w = words(t);
        switch (w.get(0)) {
          case "port": port = Integer.parseInt(w.get(1)); break;
          case "station": {
            Station st = parseStation(w, folder);
            if (byNumber(st.number) != null) throw new IllegalArgumentException("station twice");
            stations.add(st);
            break;
          }
          case "link": {
            int[] l = new int[4];
            for (int i = 0; i < 4; i++) l[i] = Integer.decode(w.get(1 + i));
            pairs.add(l);
            break;
          }
          default: throw new IllegalArgumentException("unknown line");
        }
      } catch (RuntimeException e) {
        throw new IllegalArgumentException(file + ":" + lineNo + ": " + e.getMessage() + ": " + t);
      }
    }
    for (int[] l : pairs) {
      for (int i = 0; i < 4; i += 2) {
        if (byNumber(l[i]) == null) throw new IllegalArgumentException("link to unknown station " + l[i]);
        if (l[i + 1] < 1 || l[i + 1] > 32) throw new IllegalArgumentException("link stream 1-32");
        if (link(l[i], l[i + 1]) != null)
          throw new IllegalArgumentException("stream " + l[i + 1] + " of station " + l[i] + " linked twice");
      }
      links.put(l[0] * 64 + l[1], new int[] {l[2], l[3]});
      links.put(l[2] * 64 + l[3], new int[] {l[0], l[1]});
    }
    if (stations.isEmpty()) throw new IllegalArgumentException(file + ": no station");
    localStation = stations.get(0);
    for (Station st : stations) if (st.local) { localStation = st; break; }
  }

  public static void main(String[] args) throws Exception {
    if (args.length < 1) {
      System.err.println("usage: java stubs/EcoMuxStation.java <network-file> [port]");
      System.exit(2);
    }
    readNetwork(Paths.get(args[0]));
    if (args.length > 1) port = Integer.parseInt(args[1]);
    for (Station st : stations) refresh(st, false);
    Thread ticker = new Thread(() -> {
      while (true) {
        try { Thread.sleep(1000); } catch (InterruptedException e) { return; }
        synchronized (lock) { for (Station st : stations) refresh(st, true); }
      }
    }, "ticker");
    ticker.setDaemon(true);
    ticker.start();
    ServerSocket server = new ServerSocket();
    server.setReuseAddress(true);
    server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
    for (Station st : stations)
      System.err.printf("station %d net %d id 0x%02X \"%s\"%s%n", st.number, st.net, st.id, st.name,
          st == localStation ? " (local)" : "");
    System.out.println("EcoMuxStation listening on 127.0.0.1:" + server.getLocalPort());
    System.out.flush();
    while (true) {
      Socket sock = server.accept();
      Thread t = new Thread(() -> serve(sock), "conn");
      t.setDaemon(true);
      t.start();
    }
  }
}
